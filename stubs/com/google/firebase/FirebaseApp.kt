// Stand-in for Firebase core (FirebaseApp): keeps the application context the other Firebase stand-ins need.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(private val context: Context) {

    companion object {
        @Volatile private var app: FirebaseApp? = null

        /** Each call (a new Application, as in every Robolectric test) replaces the kept context. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
            FirebaseApp(context.applicationContext ?: context).also { app = it }

        /** For Storage, Messaging, Functions and Dynamic Links, which need files, prefs or the manifest. */
        internal fun context(): Context =
            checkNotNull(app) { "FirebaseApp.initializeApp(context) was never called" }.context
    }
}
