/*
 * Handles the alarm broadcast from the daily scheduler. A "DAILY" type shows the daily
 * notification, and any other or missing type does nothing. The notification appears only when
 * daily notifications are enabled and the streaks cache holds entries. Its text depends on whether
 * any streak is above zero.
 */
package com.brarora.androidapp.krush.util.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.UserConfig
import com.brarora.androidapp.krush.util.cache.GoalStreaksCache

class KrushNotificationBroadcastReceiver(
    private val goalStreaksCache: GoalStreaksCache = GoalStreaksCache()
) : BroadcastReceiver() {

    private val notificationBuilder = KrushNotificationBuilder()

    private val userConfig = UserConfig()

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra("type") ?: MissingType) {
            "DAILY" -> displayDailyNotification()
        }
    }

    private fun displayDailyNotification() {
        if (!userConfig.areDailyNotificationsEnabled()) return
        // A missing cache counts as empty, and an empty map shows nothing at all.
        val streaks = goalStreaksCache.loadLocal() ?: mapOf()
        if (streaks.isEmpty()) return
        val hasStreaks = streaks.any { it.value > 0 }
        val content = if (hasStreaks) {
            // The count covers all entries, zero streaks included.
            BaseApplication.getString(R.string.daily_notification_streaks, streaks.size, streaks.size)
        } else {
            BaseApplication.getString(R.string.daily_notification_no_streaks)
        }
        notificationBuilder.show(
            title = BaseApplication.getString(R.string.daily_notification_title),
            content = content,
            image = null,
            id = 80892,
            "type" to "DAILY"
        )
    }

    companion object {
        private const val MissingType = "missing"
    }
}
