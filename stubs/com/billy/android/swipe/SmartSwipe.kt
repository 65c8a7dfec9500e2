// Stand-in for SmartSwipe (com.billy.android.swipe: SmartSwipe, SmartSwipeWrapper, SwipeConsumer) as
// PreviewImageActivity calls it: a drag or fling on the wrapped view, reported to the consumer's listeners.
package com.billy.android.swipe

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.core.animation.doOnEnd
import com.billy.android.swipe.listener.SwipeListener
import kotlin.math.abs

object SmartSwipe {
    /**
     * The view stays where it is and the wrapper is only a holder here; the library's
     * SmartSwipeWrapper is a ViewGroup that takes the view's place in its parent.
     */
    @JvmStatic
    fun wrap(view: View) = SmartSwipeWrapper(view)
}

/** Holds the swiped view; the consumers added to it read its touches. */
class SmartSwipeWrapper internal constructor(val view: View) {
    fun <T : SwipeConsumer> addConsumer(consumer: T): T = consumer.also { it.attach(this) }
}

/**
 * Progress is the dragged distance over the view's width or height. On release the swipe settles
 * open (progress 1) when it passed half way or was flung onward, otherwise back closed (progress 0).
 */
open class SwipeConsumer {
    private val swipeListeners = arrayListOf<SwipeListener>()
    private var horizontal = false
    private var vertical = false
    private var direction = DIRECTION_NONE
    private var progress = 0f
    private var downX = 0f
    private var downY = 0f
    private var velocity: VelocityTracker? = null

    fun enableHorizontal() = apply { horizontal = true }

    fun enableVertical() = apply { vertical = true }

    fun addListener(listener: SwipeListener) = apply { swipeListeners += listener }

    /** Draws the swipe on the view; a plain consumer leaves the view where it is. */
    protected open fun onDisplay(view: View, direction: Int, progress: Float) {}

    @SuppressLint("ClickableViewAccessibility")
    internal fun attach(wrapper: SmartSwipeWrapper) {
        val view = wrapper.view
        val slop = ViewConfiguration.get(view.context).scaledTouchSlop
        val minFling = ViewConfiguration.get(view.context).scaledMinimumFlingVelocity
        // This replaces any touch listener already on the view and, by returning true, takes every
        // touch, so the view's own clicks stop firing; the library's wrapper lets taps through and
        // intercepts only drags.
        view.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                downX = event.rawX
                downY = event.rawY
                direction = DIRECTION_NONE
                velocity = VelocityTracker.obtain()
            }
            // Screen coordinates, since the view itself moves while it is dragged.
            MotionEvent.obtain(event).apply { setLocation(event.rawX, event.rawY) }.also {
                velocity?.addMovement(it)
                it.recycle()
            }
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (direction == DIRECTION_NONE) {
                        direction = when {
                            horizontal && abs(dx) > slop && abs(dx) >= abs(dy) -> if (dx > 0) DIRECTION_RIGHT else DIRECTION_LEFT
                            vertical && abs(dy) > slop -> if (dy > 0) DIRECTION_BOTTOM else DIRECTION_TOP
                            else -> DIRECTION_NONE
                        }
                        if (direction != DIRECTION_NONE) {
                            swipeListeners.forEach { it.onSwipeStateChanged(wrapper, this, STATE_DRAGGING, direction, 0f) }
                            swipeListeners.forEach { it.onSwipeStart(wrapper, this, direction) }
                        }
                    }
                    if (direction != DIRECTION_NONE) {
                        val moved = when (direction) {
                            DIRECTION_RIGHT -> dx
                            DIRECTION_LEFT -> -dx
                            DIRECTION_BOTTOM -> dy
                            else -> -dy
                        }
                        val extent = if (isHorizontal()) view.width else view.height
                        update(wrapper, (moved / extent.coerceAtLeast(1)).coerceIn(0f, 1f), settling = false)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val tracker = velocity?.apply { computeCurrentVelocity(1000) }
                    if (direction != DIRECTION_NONE && tracker != null) {
                        val onward = when (direction) {
                            DIRECTION_RIGHT -> tracker.xVelocity
                            DIRECTION_LEFT -> -tracker.xVelocity
                            DIRECTION_BOTTOM -> tracker.yVelocity
                            else -> -tracker.yVelocity
                        }
                        swipeListeners.forEach { it.onSwipeRelease(wrapper, this, direction, progress, tracker.xVelocity, tracker.yVelocity) }
                        settle(wrapper, if (progress > 0.5f || onward > minFling) 1f else 0f)
                    }
                    tracker?.recycle()
                    velocity = null
                }
            }
            true
        }
    }

    private fun isHorizontal() = direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT

    private fun update(wrapper: SmartSwipeWrapper, progress: Float, settling: Boolean) {
        this.progress = progress
        onDisplay(wrapper.view, direction, progress)
        swipeListeners.forEach { it.onSwipeProcess(wrapper, this, direction, settling, progress) }
    }

    private fun settle(wrapper: SmartSwipeWrapper, target: Float) {
        val settleDirection = direction
        swipeListeners.forEach { it.onSwipeStateChanged(wrapper, this, STATE_SETTLING, settleDirection, progress) }
        ValueAnimator.ofFloat(progress, target).apply {
            duration = SETTLE_MILLIS
            addUpdateListener { update(wrapper, it.animatedValue as Float, settling = true) }
            doOnEnd {
                swipeListeners.forEach { it.onSwipeStateChanged(wrapper, this@SwipeConsumer, STATE_NONE, settleDirection, target) }
                swipeListeners.forEach {
                    if (target == 1f) it.onSwipeOpened(wrapper, this@SwipeConsumer, settleDirection)
                    else it.onSwipeClosed(wrapper, this@SwipeConsumer, settleDirection)
                }
            }
        }.start()
    }

    internal companion object {
        const val DIRECTION_NONE = 0
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 2
        const val DIRECTION_TOP = 4
        const val DIRECTION_BOTTOM = 8
        const val STATE_NONE = 0
        const val STATE_DRAGGING = 1
        const val STATE_SETTLING = 2
        const val SETTLE_MILLIS = 200L
    }
}
