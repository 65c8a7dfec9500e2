package com.brarora.androidapp.krush.util.brisk.tools

import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager

private val sharedPrefsManager = SharedPrefsManager()

/**
 * Runs [action] the first time it is called with [key] on this install. The flag is stored in
 * shared preferences before the action runs, so it survives restarts.
 */
fun doOnce(key: String, action: () -> Unit) {
    if (sharedPrefsManager.getBoolean("doOnce-$key")) return
    sharedPrefsManager.putBoolean("doOnce-$key", true)
    action()
}

/**
 * Runs [action] at most once every [millis] ms per [key], and [otherwise] for calls within the
 * interval. The start of the interval is the time [action] was last let through, kept in shared
 * preferences (wall clock), so the throttle holds across restarts.
 */
fun doOnceEveryWhile(key: String, millis: Long, otherwise: () -> Unit = {}, action: () -> Unit) {
    val now = System.currentTimeMillis()
    val last = sharedPrefsManager.getLong("doOnceEveryWhile-$key", 0L)
    if (now - last in 0 until millis) return otherwise()
    sharedPrefsManager.putLong("doOnceEveryWhile-$key", now)
    action()
}
