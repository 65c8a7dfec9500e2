/*
 * Tappable add button with an icon, a label and a streak display, all set from outside; taps are
 * routed to the bouncing inner root.
 */
package com.brarora.androidapp.krush.presentation.today

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import kotlinx.android.synthetic.main.view_blank_add_button.view.*

class BlankAddButtonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_blank_add_button, this)
        addSmallBounce(root)
    }

    // Listeners go to the inner root rather than this view, so the bounce target is the one
    // receiving taps.
    override fun setOnClickListener(l: View.OnClickListener?) {
        root.setOnClickListener(l)
    }

    fun setIcon(res: Int) {
        icon.setImageDrawable(BaseApplication.getDrawable(res))
    }

    fun setText(res: Int) {
        text.setText(res)
    }

    fun setStreak(streak: Int) {
        this.streak.setup(streak, true)
    }
}
