// Stand-in for SmartSwipe's TranslucentSlidingConsumer (com.billy.android.swipe.consumer): the swiped view
// slides along with the finger, leaving what lies behind it to show through.
package com.billy.android.swipe.consumer

import android.view.View
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.SwipeConsumer.Companion.DIRECTION_BOTTOM
import com.billy.android.swipe.SwipeConsumer.Companion.DIRECTION_LEFT
import com.billy.android.swipe.SwipeConsumer.Companion.DIRECTION_RIGHT
import com.billy.android.swipe.SwipeConsumer.Companion.DIRECTION_TOP

class TranslucentSlidingConsumer : SwipeConsumer() {

    override fun onDisplay(view: View, direction: Int, progress: Float) {
        view.translationX = when (direction) {
            DIRECTION_LEFT -> -progress * view.width
            DIRECTION_RIGHT -> progress * view.width
            else -> 0f
        }
        view.translationY = when (direction) {
            DIRECTION_TOP -> -progress * view.height
            DIRECTION_BOTTOM -> progress * view.height
            else -> 0f
        }
    }
}
