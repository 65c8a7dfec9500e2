// Stand-in for Firebase Cloud Messaging: this install's token, its topics, and delivery to the app's messaging service.
package com.google.firebase.messaging

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** Kept like the real client's subscriptions; nothing here sends to topics. */
    private val topics = HashSet<String>()

    /** Made once for this install and kept in its SharedPreferences. */
    internal val installToken: String by lazy {
        val prefs = FirebaseApp.context().getSharedPreferences("firebase-messaging", Context.MODE_PRIVATE)
        prefs.getString("token", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
    }

    val token: Task<String>
        get() = Tasks.forResult(installToken)

    fun subscribeToTopic(topic: String): Task<Void> {
        synchronized(topics) { topics += topic }
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        synchronized(topics) { topics -= topic }
        return Tasks.forResult(null)
    }

    /**
     * Hands a message to the service the manifest registers for com.google.firebase.MESSAGING_EVENT,
     * on the main thread, as the real client does with an incoming push.
     */
    internal fun deliver(message: RemoteMessage) {
        val context = FirebaseApp.context()
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        val service = context.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo ?: return
        Handler(Looper.getMainLooper()).post {
            (Class.forName(service.name).getDeclaredConstructor().newInstance() as FirebaseMessagingService).run {
                attach(context)
                onMessageReceived(message)
            }
        }
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
