/*
 * Builds and posts notifications that open an activity carrying string extras. The short show
 * overload fills in SplashScreenActivity as the destination and the application context, then
 * passes everything to the full show. The full show builds the content PendingIntent and assembles
 * a high-priority NotificationCompat notification. It adds a large icon when an image URL is
 * given, makes sure the channel exists on Android O and later, and posts the result under the
 * given id.
 */
package com.brarora.androidapp.krush.util.notification

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.splashscreen.SplashScreenActivity
import com.brarora.androidapp.krush.util.brisk.tools.getBitmapFromURL

/**
 * Builds and shows the app's notifications.
 */
class KrushNotificationBuilder : NotificationBuilder {

    fun show(
        title: String,
        content: String,
        image: String?,
        id: Int,
        vararg extras: Pair<String, Any>
    ) {
        show(
            title = title,
            content = content,
            image = image,
            destination = SplashScreenActivity::class.java,
            id = id,
            context = BaseApplication.appContext,
            *extras
        )
    }

    override fun show(
        title: String,
        content: String,
        image: String?,
        destination: Class<out Activity?>,
        id: Int,
        context: Context,
        vararg extras: Pair<String, Any>
    ) {
        val mainIntent = Intent(context, destination)
        // Every extra is stored as its toString(), so the opened activity must read each one with
        // getStringExtra, whatever its original type.
        extras.forEach { pair ->
            mainIntent.putExtra(pair.first, pair.second.toString())
        }
        // This flag is needed to start an activity from a non-Activity context, such as the
        // application context the short overload passes.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // The notification's id as request code keeps each notification's extras apart.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, id, mainIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)

        builder.setSmallIcon(R.drawable.ic_logo_white)
        builder.setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(context, R.color.background_dark))
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // A null image leaves the notification without a large icon.
        image?.let {
            builder.setLargeIcon(getBitmapFromURL(it))
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels are required from O onward. Creating a channel whose id already exists does not
        // change its importance, lights or vibration, so edits here reach only devices that don't
        // have the channel yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                )

            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.YELLOW
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            builder.setChannelId(NOTIFICATION_CHANNEL_ID)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        notificationManager.notify(id, builder.build())
    }

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "INTERACTION_NOTIFICATIONS"
        private const val NOTIFICATION_CHANNEL_NAME = "Notifications"
    }
}
