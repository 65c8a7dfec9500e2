/*
 * A clickable row that flips between public and private visibility on each tap and shows a
 * matching icon, tint and label. It starts as PUBLIC. Callers can preset a value with `setup` and
 * read the current choice from `visibility`.
 */
package com.brarora.androidapp.krush.presentation.createnote

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.model.Visibility.PRIVATE
import com.brarora.androidapp.krush.domain.model.Visibility.PUBLIC
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import kotlinx.android.synthetic.main.view_visibility_button.view.*

class VisibilitySelectionButton(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // Changes only through `setup` or a tap, so it always matches what is shown.
    var visibility: com.brarora.androidapp.krush.domain.model.Visibility = PUBLIC
        private set

    init {
        // Inflation must come first, because `root`, `icon` and `text` come from this layout.
        inflate(context, R.layout.view_visibility_button, this)
        addSmallBounce(root)
        setup(PUBLIC)
        root.setOnClickListener { toggle() }
    }

    private fun toggle() {
        // Flips the value, then redraws through `setup`, which stores it again.
        visibility = if (visibility == PUBLIC) PRIVATE else PUBLIC
        setup(visibility)
    }

    // Stores the value and restyles the row. PUBLIC gets the highlight tint and public icon,
    // PRIVATE the card_light tint and private icon.
    fun setup(visibility: com.brarora.androidapp.krush.domain.model.Visibility) {
        this.visibility = visibility
        when(visibility) {
            PUBLIC -> {
                val iconViewColor = BaseApplication.getColor(R.color.highlight)
                icon.setImageResource(R.drawable.ic_public)
                icon.backgroundTintList = ColorStateList.valueOf(iconViewColor)
                text.setText(R.string.visibility_public)
            }
            PRIVATE -> {
                val iconViewColor = BaseApplication.getColor(R.color.card_light)
                icon.setImageResource(R.drawable.ic_private)
                icon.backgroundTintList = ColorStateList.valueOf(iconViewColor)
                text.setText(R.string.visibility_private)
            }
        }
    }
}
