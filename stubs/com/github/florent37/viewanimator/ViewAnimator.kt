// Stand-in for ViewAnimator (com.github.florent37.viewanimator.ViewAnimator and its AnimationBuilder): the
// chains the app's views build, run through android.animation.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator

/** A started chain; cancel stops it where it is. */
class ViewAnimator internal constructor(private val animatorSet: AnimatorSet) {

    fun cancel() = animatorSet.cancel()

    companion object {
        @JvmStatic
        fun animate(view: View) = AnimationBuilder(view)
    }
}

/** Every property given runs from its first value through the rest, all at the same time. */
class AnimationBuilder internal constructor(private val view: View) {
    private val animators = arrayListOf<Animator>()
    private var duration: Long? = null
    private var startDelay = 0L
    private var interpolator: Interpolator? = null
    private var onStart: (() -> Unit)? = null
    private var onStop: (() -> Unit)? = null

    fun translationX(vararg values: Float) = property("translationX", values)

    fun alpha(vararg values: Float) = property("alpha", values)

    fun rotation(vararg values: Float) = property("rotation", values)

    fun scale(vararg values: Float) = property("scaleX", values).property("scaleY", values)

    /** Changes the layout width in pixels. */
    fun width(vararg values: Float) = apply {
        animators += ValueAnimator.ofFloat(*values).apply {
            addUpdateListener {
                view.layoutParams.width = (it.animatedValue as Float).toInt()
                view.requestLayout()
            }
        }
    }

    fun interpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }

    fun duration(millis: Long) = apply { duration = millis }

    fun startDelay(millis: Long) = apply { startDelay = millis }

    fun onStart(listener: () -> Unit) = apply { onStart = listener }

    /** Called when the chain ends, also when it is cancelled. */
    fun onStop(listener: () -> Unit) = apply { onStop = listener }

    fun start(): ViewAnimator {
        val set = AnimatorSet().apply {
            playTogether(animators)
            this@AnimationBuilder.duration?.let { duration = it }
            startDelay = this@AnimationBuilder.startDelay
            this@AnimationBuilder.interpolator?.let { interpolator = it }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    onStart?.invoke()
                }

                override fun onAnimationEnd(animation: Animator) {
                    onStop?.invoke()
                }
            })
        }
        set.start()
        return ViewAnimator(set)
    }

    private fun property(name: String, values: FloatArray) = apply {
        animators += ObjectAnimator.ofFloat(view, name, *values)
    }
}
