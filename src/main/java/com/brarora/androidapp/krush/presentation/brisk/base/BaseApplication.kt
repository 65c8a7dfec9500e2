/*
 * Initializes app-wide services once per process and exposes the application context through
 * static helpers. onCreate stores appContext first, so the companion's resource and startActivity
 * helpers work for any code that runs after it. It then initializes the time-zone library and
 * Firebase, starts a remote config fetch, installs a global RxJava error handler and registers
 * daily notifications. Firebase is initialized before remote config is read.
 */
package com.brarora.androidapp.krush.presentation.brisk.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.brarora.androidapp.krush.util.notification.KrushDailyNotificationScheduler
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jakewharton.threetenabp.AndroidThreeTen
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

class BaseApplication : Application() {

    private val dailyNotificationScheduler = KrushDailyNotificationScheduler()

    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext
        AndroidThreeTen.init(this)
        FirebaseApp.initializeApp(this)
        setupRemoteConfig()
        registerUncaughtRxExceptionHandler()
        dailyNotificationScheduler.registerDailyNotifications()
    }

    /**
     * A zero minimum fetch interval lets each fetchAndActivate call fetch fresh values instead of
     * reusing cached ones. Neither returned task is awaited, so startup does not block on the
     * network.
     */
    private fun setupRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build()
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings)
        remoteConfig.fetchAndActivate()
    }

    private fun registerUncaughtRxExceptionHandler() {
        // UndeliverableException, raised when an error arrives after its stream was disposed, is
        // only logged. Any other error goes to the current thread's uncaught exception handler,
        // and if that thread has none, nothing receives it.
        RxJavaPlugins.setErrorHandler { throwable ->
            when (throwable) {
                is UndeliverableException -> Log.e("RxJava exception: ", throwable.message, throwable)
                else -> Thread.currentThread().let { it.uncaughtExceptionHandler?.uncaughtException(it, throwable) }
            }
        }
    }

    companion object {

        lateinit var appContext: Context
            private set

        fun getString(@StringRes resId: Int): String = appContext.getString(resId)

        fun getString(@StringRes resId: Int, vararg args: Any): String = appContext.getString(resId, *args)

        fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(appContext, resId)

        fun getColorStateList(@ColorRes resId: Int): ColorStateList? = ContextCompat.getColorStateList(appContext, resId)

        fun getDrawable(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(appContext, resId)

        /**
         * FLAG_ACTIVITY_NEW_TASK is added because appContext is not an activity, and starting an
         * activity from a non-activity context requires it.
         */
        fun startActivity(intent: Intent) {
            appContext.startActivity(intent.apply { addFlags(FLAG_ACTIVITY_NEW_TASK) })
        }

        fun startActivity(activityClass: Class<out Activity>) {
            appContext.startActivity(Intent(appContext, activityClass).apply { addFlags(FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
