/*
 * Checks the daily reminder alarm that BaseApplication schedules at app start, then cancels it and
 * sends a boot broadcast to have it scheduled again. The alarm is then fired twice through the
 * Robolectric alarm shadow: first with an empty GoalStreaksCache, then with one saved entry, and
 * only the second time does a notification appear.
 */
package com.brarora.androidapp.krush.util.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.presentation.splashscreen.SplashScreenActivity
import com.brarora.androidapp.krush.util.cache.GoalStreaksCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The daily reminder alarm (armed at start and after a reboot) posts the streak reminder. */
@RunWith(RobolectricTestRunner::class)
class DailyReminderTest {

    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun alarmAtConfiguredHourIsRearmedOnBootAndPostsStreakReminder() {
        val alarmManager = Host.app.getSystemService(AlarmManager::class.java)
        val alarms = shadowOf(alarmManager)
        // BaseApplication armed it at remote_config's dailyNotification_hour (20:00), within the next day.
        val armed = alarms.scheduledAlarms.single()
        val at = Calendar.getInstance().apply { timeInMillis = armed.triggerAtMs }
        assertEquals(20 to 0, at[Calendar.HOUR_OF_DAY] to at[Calendar.MINUTE])
        // The next trigger is in the future and no more than a day away; the alarm repeats daily.
        assertTrue(armed.triggerAtMs - System.currentTimeMillis() in 1..AlarmManager.INTERVAL_DAY)
        assertEquals(AlarmManager.INTERVAL_DAY, armed.intervalMs)

        // The alarm is cancelled first, so the one found after the boot broadcast must have been
        // scheduled again by it.
        alarmManager.cancel(armed.operation)
        Host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Host.pump(100)
        val rearmed = alarms.scheduledAlarms.single()
        // Compared by whole minutes, since scheduling again reads the clock a second time.
        assertEquals(armed.triggerAtMs / 60_000, rearmed.triggerAtMs / 60_000)

        // Nothing cached (Today never opened): no reminder.
        val manager = shadowOf(Host.app.getSystemService(NotificationManager::class.java))
        alarms.fireAlarm(rearmed)
        Host.pump(100)
        assertTrue(manager.allNotifications.isEmpty())

        // One goal with a streak of 3, saved locally as Today would do.
        GoalStreaksCache().apply { put("goal-1", 3); saveLocal() }
        // The alarm is read again from the shadow rather than reusing rearmed.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        Host.waitUntil { manager.allNotifications.isNotEmpty() }
        val shown = manager.allNotifications.single()
        assertEquals("Keep your streak going", shadowOf(shown).contentTitle)
        // The count in the text is the number of cached goals, here 1.
        assertEquals("1 of your goals still need progress today. Post now to keep your streaks!", shadowOf(shown).contentText)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        assertEquals("DAILY", tap.getStringExtra("type"))
    }
}
