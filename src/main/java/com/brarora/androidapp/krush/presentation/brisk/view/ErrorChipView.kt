/*
 * An error banner that stays invisible until show is called, then shakes horizontally and fades
 * out after a delay. Running animators are kept in a list, so a new message cancels the previous
 * shake and fade before starting its own.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.CycleInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.github.florent37.viewanimator.ViewAnimator

class ErrorChipView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val animators = arrayListOf<ViewAnimator>()

    init {
        inflate(context, R.layout.view_error_chip, this)

        findViewById<LinearLayout>(R.id.root).alpha = 0f
    }

    fun show(message: String) {
        findViewById<LinearLayout>(R.id.root).alpha = 1f

        for (animator: ViewAnimator in animators) animator.cancel()
        animators.clear()

        val wiggleAnimator = ViewAnimator.animate(findViewById<LinearLayout>(R.id.root))
            .translationX(0f, 5f, -5f, 2f, -2f, 0f)
            .interpolator(CycleInterpolator(5f))
            .duration(300)
            .start()
        animators.add(wiggleAnimator)

        // Fades from alpha 1, set at the top of show, down to 0 over one second after a
        // five-second delay, so each message stays readable for about six seconds.
        val fadeOutAnimator = ViewAnimator.animate(findViewById<LinearLayout>(R.id.root))
            .alpha(findViewById<LinearLayout>(R.id.root).alpha, 0f)
            .duration(1000)
            .startDelay(5000)
            .start()
        animators.add(fadeOutAnimator)

        findViewById<TextView>(R.id.message).text = message
    }
}
