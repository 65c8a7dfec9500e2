/*
 * Logs an app-open analytics event. Each call first increments the stored app-open count, then
 * classifies the launch by the type entry in the extras. It then logs appOpen with that source and
 * the current user data as text.
 */
package com.brarora.androidapp.krush.util.analytics

import com.brarora.androidapp.krush.domain.usecase.GetUserDataUseCase
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager

import java.io.Serializable

class AppOpenAnalyticsManager constructor(private val analyticsManager: AnalyticsManager = AnalyticsManager.default,
                                          private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
                                          private val getUserDataUseCase: GetUserDataUseCase = GetUserDataUseCase()) {

    fun logAppOpen(extras: HashMap<String, Serializable>) {
        sharedPrefsManager.analytics.incrementAppOpenCount()

        // Only the exact strings INTERACTION or DAILY choose a notification entry point. A missing
        // type (null) or any other value falls back to NORMAL_OPEN.
        val entryPoint = when {
            extras["type"] == "INTERACTION" -> {
                EntryPoint.INTERACTION_NOTIFICATION
            }
            extras["type"] == "DAILY" -> {
                EntryPoint.DAILY_NOTIFICATION
            }
            else -> {
                EntryPoint.NORMAL_OPEN
            }
        }

        // Source is the enum constant name, for example DAILY_NOTIFICATION when type is DAILY.
        // userData is the toString of the use case result.
        analyticsManager.logEvent(
            "appOpen",
            "source" to entryPoint.name,
            "userData" to getUserDataUseCase.invoke().toString()
        )
    }

    private enum class EntryPoint {
        NORMAL_OPEN,
        INTERACTION_NOTIFICATION,
        DAILY_NOTIFICATION
    }
}
