// Stand-in for BounceView (hari.bounceview.BounceView): the press-and-release bounce ViewUtils.kt adds to views.
package hari.bounceview

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * The view shrinks while pressed and, on release, grows past its size and settles back. The touch
 * listener never consumes the event, so the view's clicks still fire.
 */
class BounceView private constructor(private val view: View) {
    private var pushInScaleX = 0.9f
    private var pushInScaleY = 0.9f
    private var popOutScaleX = 1.1f
    private var popOutScaleY = 1.1f

    fun setScaleForPushInAnim(scaleX: Float, scaleY: Float) = apply {
        pushInScaleX = scaleX
        pushInScaleY = scaleY
    }

    fun setScaleForPopOutAnim(scaleX: Float, scaleY: Float) = apply {
        popOutScaleX = scaleX
        popOutScaleY = scaleY
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attach() = apply {
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> view.animate().scaleX(pushInScaleX).scaleY(pushInScaleY).setDuration(PUSH_MILLIS)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    view.animate().scaleX(popOutScaleX).scaleY(popOutScaleY).setDuration(PUSH_MILLIS).withEndAction {
                        view.animate().scaleX(1f).scaleY(1f).setDuration(PUSH_MILLIS)
                    }
            }
            false
        }
    }

    companion object {
        private const val PUSH_MILLIS = 100L

        @JvmStatic
        fun addAnimTo(view: View) = BounceView(view).attach()
    }
}
