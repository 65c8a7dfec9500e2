/*
 * Re-registers the daily notifications once the device finishes booting; other broadcast actions
 * are ignored.
 */
package com.brarora.androidapp.krush.util.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brarora.androidapp.krush.util.notification.KrushDailyNotificationScheduler

class BootBroadcastReceiver : BroadcastReceiver() {

    /**
     * Created once per receiver instance and reached only through the boot path.
     */
    private val dailyNotificationScheduler = KrushDailyNotificationScheduler()

    /**
     * The context argument is not used; the scheduler is called without it.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            handleBoot()
        }
    }

    private fun handleBoot() {
        setDailyAlarms()
    }

    private fun setDailyAlarms() {
        dailyNotificationScheduler.registerDailyNotifications()
    }
}
