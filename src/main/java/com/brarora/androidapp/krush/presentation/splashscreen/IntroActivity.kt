/*
 * Lets intro screens leave for another activity: extras are handed to AppOpenExtras first, then
 * the target starts as a fresh task.
 */
package com.brarora.androidapp.krush.presentation.splashscreen

import android.app.Activity
import android.content.Intent
import androidx.annotation.LayoutRes
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.util.brisk.global.AppOpenExtras
import java.io.Serializable

abstract class IntroActivity(@LayoutRes layoutRes: Int) : KrushActivity(layoutRes) {

    protected fun navigateTo(activityClass: Class<out Activity>, extras: Map<String, Serializable>) {
        AppOpenExtras.update(extras)
        val intent = Intent(application, activityClass)
        // Starting from the application context requires NEW_TASK; CLEAR_TASK removes this screen
        // from the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        application.startActivity(intent)
    }

}
