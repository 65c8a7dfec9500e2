/*
 * Stores two display preferences in shared preferences: whether the week starts on Monday (true
 * when unset) and 24-hour mode (false when unset). Each getter and setter pair uses one key
 * string, so renaming the key on only one side would lose the stored value.
 */
package com.brarora.androidapp.krush.util

import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager

class UserConfig(private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()) {

    fun weekStartsOnMonday(): Boolean {
        return sharedPrefsManager.getBoolean("weekStartsOnMonday", true)
    }

    fun is24HourMode(): Boolean {
        return sharedPrefsManager.getBoolean("is24HourMode", false)
    }

    fun setWeekStartsOnMonday(weekStartsOnMonday: Boolean) {
        sharedPrefsManager.putBoolean("weekStartsOnMonday", weekStartsOnMonday)
    }

    fun setIs24HourMode(is24HMode: Boolean) {
        sharedPrefsManager.putBoolean("is24HourMode", is24HMode)
    }

    fun areDailyNotificationsEnabled(): Boolean {
        return true
    }
}
