/*
 * Schedules the daily reminder alarm. registerDailyNotifications takes a list of reminders, or by
 * default a single hour and minute pair read from remote config, and registers each one. Each
 * registration first cancels the alarm already set for the same broadcast, then sets a daily
 * repeating RTC_WAKEUP alarm at the next occurrence of that time. The alarm sends
 * KrushNotificationBroadcastReceiver a "DAILY" type extra, and the receiver decides whether to
 * show anything. Failures are recorded to Crashlytics instead of being thrown.
 */
package com.brarora.androidapp.krush.util.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Calendar
import java.util.Date

class KrushDailyNotificationScheduler(
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default
) {

    fun registerDailyNotifications(
        vararg reminders: DailyReminder = getDefaultReminders()
    ) {
        reminders.forEach { reminder ->
            registerDailyReminder(
                hour = reminder.hour,
                minute = reminder.minute
            )
        }
    }

    /**
     * The values are read on each call, so the default follows whatever remote config values are
     * in effect at registration time.
     */
    private fun getDefaultReminders(): Array<DailyReminder> {
        return arrayOf(
            DailyReminder(
                hour = remoteConfigManager.getInt("dailyNotification_hour"),
                minute = remoteConfigManager.getInt("dailyNotification_minute")
            )
        )
    }

    private fun registerDailyReminder(hour: Int, minute: Int) {
        try {
            val context = BaseApplication.appContext

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = Intent(context, KrushNotificationBroadcastReceiver::class.java)
            intent.putExtra("type", "DAILY")

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                -1726660577,
                intent,
                PendingIntent.FLAG_MUTABLE
            )

            // Replace any previously scheduled daily alarm
            pendingIntent?.let { alarmManager.cancel(pendingIntent) }

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = getUTCTime()
            // Only hour, minute and second are replaced; the date, the milliseconds and the
            // Calendar's default time zone come from the base time.
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            calendar[Calendar.SECOND] = 0

            // If that time has already passed today, move to tomorrow; at 21:30 with a reminder of
            // 20:00, the first alarm fires at 20:00 the next day.
            if (calendar.time < Date()) {
                calendar.add(Calendar.DATE, 1)
            }

            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent
            )
        } catch (exception: Exception) {
            // Each reminder runs in its own try, so one failing does not stop the others from
            // being registered.
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
}
