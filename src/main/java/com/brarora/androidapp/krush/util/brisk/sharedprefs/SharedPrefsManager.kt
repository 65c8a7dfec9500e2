/*
 * Wraps one private SharedPreferences file, named by SharedPrefsPath, with typed getters and
 * setters plus an app-open counter in Analytics. Every method reaches the file through the
 * companion's getter. Each write uses apply, which updates memory at once and saves to disk in the
 * background, so a read right after a put sees the new value.
 */
package com.brarora.androidapp.krush.util.brisk.sharedprefs

import android.content.Context
import android.content.SharedPreferences
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication

class SharedPrefsManager {

    companion object {

        /**
         * Changing this name points every call at a different file, and values stored under the
         * old name are no longer read.
         */
        const val SharedPrefsPath = "moodbites-shared-prefs"

        /**
         * Shared preferences for the app
         */
        private val sharedPrefs: SharedPreferences
            // Looked up on every use (the context keeps one instance), so a new application, as
            // each Robolectric test starts, does not read the previous one's preferences.
            get() = BaseApplication.appContext.getSharedPreferences(SharedPrefsPath, Context.MODE_PRIVATE)
    }

    /**
     * Analytics for the app
    */
    val analytics = Analytics

    object Analytics {
        fun getAppOpenCount(): Int {
            return sharedPrefs.getInt("appOpenCount", 0)
        }

        /**
         * Reads the count, then stores it plus one. With no stored count, the read gives 0 and 1
         * is written.
         */
        fun incrementAppOpenCount() {
            sharedPrefs.edit().putInt("appOpenCount", getAppOpenCount()+1).apply()
        }
    }

    /**
     * A missing key returns defaultValue. A key stored under another type makes the platform throw
     * ClassCastException.
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return sharedPrefs.getBoolean(key, defaultValue)
    }


    fun putBoolean(key: String, value: Boolean) {
        sharedPrefs.edit().putBoolean(key, value).apply()
    }


    fun getInt(key: String, defaultValue: Int = 0): Int {
        return sharedPrefs.getInt(key, defaultValue)
    }


    fun putInt(key: String, value: Int) {
        sharedPrefs.edit().putInt(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return sharedPrefs.getLong(key, defaultValue)
    }

    fun putLong(key: String, value: Long) {
        sharedPrefs.edit().putLong(key, value).apply()
    }

    /**
     * Returns default when the key is absent. The nullable return type follows the platform's
     * getString signature.
     */
    fun getString(key: String, default: String): String? {
        return sharedPrefs.getString(key, default)
    }

    fun putString(key: String, value: String) {
        sharedPrefs.edit().putString(key, value).apply()
    }

}
