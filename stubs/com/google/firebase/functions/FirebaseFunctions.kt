// Stand-in for Firebase Cloud Functions: the app's two callables, answered in this process.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance(): FirebaseFunctions = instance
    }
}

class HttpsCallableReference internal constructor(private val name: String) {

    fun call(): Task<HttpsCallableResult> = call(null)

    /**
     * Unknown names fail at once with a plain FirebaseException, where the real client fails them
     * with a FirebaseFunctionsException whose code is NOT_FOUND.
     */
    fun call(data: Any?): Task<HttpsCallableResult> = when (name) {
        "serverTime" -> Tasks.forResult(HttpsCallableResult(hashMapOf("timeStamp" to System.currentTimeMillis())))
        "interactionNotification" -> {
            // The push goes to the target's device; here only this install's device exists.
            val payload = (data as? Map<*, *>).orEmpty()
            val messaging = FirebaseMessaging.getInstance()
            if (payload["targetUserToken"] == messaging.installToken) {
                messaging.deliver(RemoteMessage(payload.entries.filter { it.value != null }
                    .associate { it.key.toString() to it.value.toString() }))
            }
            Tasks.forResult(HttpsCallableResult(null))
        }
        else -> Tasks.forException(FirebaseException("NOT_FOUND: no callable function named $name"))
    }
}

class HttpsCallableResult internal constructor(val data: Any?)
