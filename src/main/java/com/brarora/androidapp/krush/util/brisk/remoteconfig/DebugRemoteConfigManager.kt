/*
 * Serves fixed config values from memory instead of a remote service. Strings come from a key
 * table, with some read from the app's string resources through BaseApplication. Integers and
 * longs come from small tables, and every boolean is false. Any key not listed falls back to an
 * empty string, 0 or 0L, so callers never get null.
 */
package com.brarora.androidapp.krush.util.brisk.remoteconfig

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import java.util.concurrent.TimeUnit

class DebugRemoteConfigManager : RemoteConfigManager {

    /**
     * Keys match exactly and are case-sensitive. Resource-backed entries are looked up on each
     * call, not cached.
     */
    override fun getString(key: String): String {
        return when (key) {
            // App URLs
            "PrivacyPolicyUrl" -> "https://privacy.example/policy"
            "TermsOfServiceUrl" -> "https://terms.example/eula"
            "timeServer" -> "time-a.nist.gov"
            "landingPage" -> "https://landing.example/"

            // Onboarding
            "string_onboarding_intro_title" -> BaseApplication.getString(R.string.onboarding_intro_title)
            "string_onboarding_intro_subtitle" -> BaseApplication.getString(R.string.onboarding_intro_subtitle)

            // First post spotlight
            "firstPostSpotlight_title" -> BaseApplication.getString(R.string.spotlight_first_post_title)
            "firstPostSpotlight_subtitle" -> BaseApplication.getString(R.string.spotlight_first_post_subtitle)

            else -> ""
        }
    }

    /**
     * Every key reads false, so any flag read through this manager is off.
     */
    override fun getBoolean(key: String): Boolean {
        return false
    }

    override fun getInt(key: String): Int {
        return when (key) {
            "streakDisplayThreshold" -> 5
            "dailyNotification_hour" -> 20
            else -> 0
        }
    }

    /**
     * Each value is a duration in milliseconds. For example, 5 minutes gives 300000, 15 minutes
     * gives 900000 and 1 hour gives 3600000.
     */
    override fun getLong(key: String): Long {
        return when (key) {
            "postScoreWeight_goalPostCount" -> TimeUnit.MINUTES.toMillis(5)
            "postScoreWeight_likes" -> TimeUnit.MINUTES.toMillis(5)
            "postScoreWeight_comments" -> TimeUnit.MINUTES.toMillis(15)
            "postScoreWeight_streak" -> TimeUnit.HOURS.toMillis(1)
            "postScoreWeight_authorFollowers" -> TimeUnit.MINUTES.toMillis(1)

            else -> 0L
        }
    }
}
