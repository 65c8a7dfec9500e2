// Stand-in for Flashbar's animation builders (com.andrognito.flashbar.anim.FlashAnim and the bar builder it
// hands out), with the members Alerts.kt calls.
package com.andrognito.flashbar.anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

class FlashAnim private constructor() {
    companion object {
        @JvmStatic
        fun with(context: Context) = FlashAnimRetriever(context)
    }
}

class FlashAnimRetriever internal constructor(private val context: Context) {
    fun animateBar() = FlashAnimBarBuilder(context)
}

/** Slides the bar in from its screen edge (or out to it), fading it too when alpha() is asked. */
class FlashAnimBarBuilder internal constructor(context: Context) {
    private var duration = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    private var alpha = false
    private var interpolator: Interpolator = LinearInterpolator()

    fun duration(millis: Long) = apply { duration = millis }

    fun alpha() = apply { alpha = true }

    fun overshoot() = apply { interpolator = OvershootInterpolator() }

    fun accelerateDecelerate() = apply { interpolator = AccelerateDecelerateInterpolator() }

    /** The bar's height is read on every frame, so the slide is right even before its first layout. */
    internal fun build(bar: View, fromTop: Boolean, entering: Boolean): Animator =
        (if (entering) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)).apply {
            duration = this@FlashAnimBarBuilder.duration
            interpolator = this@FlashAnimBarBuilder.interpolator
            addUpdateListener {
                val shown = it.animatedValue as Float
                bar.translationY = (1 - shown) * bar.height * (if (fromTop) -1 else 1)
                if (alpha) bar.alpha = shown.coerceAtMost(1f)
            }
        }
}
