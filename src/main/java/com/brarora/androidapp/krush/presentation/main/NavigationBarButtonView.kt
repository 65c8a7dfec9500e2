/*
 * Builds one navigation bar button from a layout that holds an icon and an animated badge, and
 * takes the icon and the initial highlight from XML attributes. The owner later changes the
 * highlight tint and the badge visibility through the two setters.
 */
package com.brarora.androidapp.krush.presentation.main

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class NavigationBarButtonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_navigation_bar_button, this)

        // View Attributes
        context.obtainStyledAttributes(attrs, R.styleable.NavigationBarButtonView).apply {
            // recycle must come after both attribute reads, because the typed array cannot be read
            // once it is released. A missing isHighlighted attribute means the button starts
            // unhighlighted.
            findViewById<ImageView>(R.id.ivIcon).setImageDrawable(getDrawable(R.styleable.NavigationBarButtonView_icon))
            setHighlighted(getBoolean(R.styleable.NavigationBarButtonView_isHighlighted, false))
            recycle()
        }

        // Animations
        addSmallBounce(this)
    }

    fun setBadgeVisible(isVisible: Boolean) {
        findViewById<LottieAnimationView>(R.id.ivBadge).setVisibleIf(isVisible)
    }

    fun setHighlighted(isHighlighted: Boolean) {
        // Highlighting only swaps the icon tint between white and transparent_white; size and
        // layout stay the same.
        findViewById<ImageView>(R.id.ivIcon).imageTintList = if (isHighlighted) {
            ColorStateList.valueOf(BaseApplication.getColor(R.color.white))
        } else {
            ColorStateList.valueOf(BaseApplication.getColor(R.color.transparent_white))
        }
    }
}
