// Stand-in for Flashbar (com.andrognito.flashbar.Flashbar): a plain banner on the activity's content view,
// with the builder members Alerts.kt calls.
package com.andrognito.flashbar

import android.animation.AnimatorListenerAdapter
import android.animation.Animator
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.andrognito.flashbar.anim.FlashAnimBarBuilder

/** The banner sits at the top or bottom edge of the screen and leaves on its own after the duration. */
class Flashbar private constructor(private val builder: Builder) {

    enum class Gravity { TOP, BOTTOM }

    class Builder(internal val activity: Activity) {
        internal var gravity = Gravity.BOTTOM
        internal var title: String? = null
        internal var message: String? = null
        @DrawableRes internal var backgroundRes = 0
        internal var showIcon = false
        internal var iconScale = 1f
        internal var iconScaleType = ImageView.ScaleType.CENTER_CROP
        @DrawableRes internal var iconRes = 0
        @ColorRes internal var iconColorFilter = 0
        /**
         * Defaults to 0 in this stub, so a bar built without duration(...) is removed on the next
         * loop pass; Flashbar's own default is indefinite, which keeps the bar until it is
         * dismissed.
         */
        internal var duration = 0L
        internal var enterAnimation: FlashAnimBarBuilder? = null
        internal var exitAnimation: FlashAnimBarBuilder? = null

        fun gravity(gravity: Gravity) = apply { this.gravity = gravity }

        fun title(title: String) = apply { this.title = title }

        fun message(message: String) = apply { this.message = message }

        fun backgroundDrawable(@DrawableRes drawable: Int) = apply { backgroundRes = drawable }

        fun showIcon(scale: Float, scaleType: ImageView.ScaleType) = apply {
            showIcon = true
            iconScale = scale
            iconScaleType = scaleType
        }

        fun icon(@DrawableRes icon: Int) = apply { iconRes = icon }

        fun iconColorFilterRes(@ColorRes color: Int) = apply { iconColorFilter = color }

        fun duration(millis: Long) = apply { duration = millis }

        fun enterAnimation(animation: FlashAnimBarBuilder) = apply { enterAnimation = animation }

        fun exitAnimation(animation: FlashAnimBarBuilder) = apply { exitAnimation = animation }

        fun build() = Flashbar(this)
    }

    fun show() {
        with(builder) {
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            val bar = LinearLayout(activity).apply {
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                if (backgroundRes != 0) setBackgroundResource(backgroundRes)
            }
            if (showIcon && iconRes != 0) {
                bar.addView(ImageView(activity).apply {
                    setImageResource(iconRes)
                    scaleType = iconScaleType
                    scaleX = iconScale
                    scaleY = iconScale
                    if (iconColorFilter != 0) setColorFilter(ContextCompat.getColor(activity, iconColorFilter))
                }, LinearLayout.LayoutParams(2 * padding, 2 * padding).apply { marginEnd = padding })
            }
            val texts = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            title?.let { texts.addView(TextView(activity).apply { text = it; setTextColor(Color.WHITE); setTypeface(typeface, Typeface.BOLD) }) }
            message?.let { texts.addView(TextView(activity).apply { text = it; setTextColor(Color.WHITE) }) }
            bar.addView(texts)

            val fromTop = gravity == Gravity.TOP
            activity.findViewById<FrameLayout>(android.R.id.content).addView(bar, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                if (fromTop) android.view.Gravity.TOP else android.view.Gravity.BOTTOM
            ))
            enterAnimation?.build(bar, fromTop, entering = true)?.start()
            bar.postDelayed({
                val removeBar = { (bar.parent as? ViewGroup)?.removeView(bar) }
                exitAnimation?.build(bar, fromTop, entering = false)?.apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            removeBar()
                        }
                    })
                    start()
                } ?: removeBar()
            }, duration)
        }
    }
}
