// Stand-in for Firebase Cloud Messaging's service: the base of the app's push service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    /** FirebaseMessaging makes the service itself, so it gives it its context here. */
    internal fun attach(base: Context) = attachBaseContext(base)
}
