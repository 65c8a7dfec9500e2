package com.brarora.androidapp.krush.util.brisk.tools

import android.os.SystemClock

/**
 * Time of the last action let through, shared by every caller: one tap anywhere blocks taps
 * everywhere for the delay, so two buttons tapped together open one screen, not two.
 */
private var lastActionTime: Long? = null

/**
 * True while a let-through action runs. A debounced call made from inside it (a debounced
 * handler calling another one, e.g. ProfileFragment.onProfilePictureClicked) belongs to the same
 * tap and runs at once.
 */
private var isRunningAction = false

/**
 * Runs [action] unless another debounced action ran less than [delay] ms ago (leading edge: the
 * first tap counts, the ones after it are dropped). Main thread only. The clock is
 * SystemClock.elapsedRealtime, so it does not move with the wall clock; a clock behind the last
 * tap (only a reset test clock can be) counts as long ago.
 */
fun debounce(delay: Long = 500, action: () -> Unit) {
    if (isRunningAction) return action()
    val now = SystemClock.elapsedRealtime()
    if (lastActionTime?.let { now - it in 0 until delay } == true) return
    lastActionTime = now
    isRunningAction = true
    try {
        action()
    } finally {
        isRunningAction = false
    }
}
