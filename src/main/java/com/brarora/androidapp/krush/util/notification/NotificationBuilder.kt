/*
 * Contract for showing a notification that opens the given activity with the given extras, posted
 * under an id.
 */
package com.brarora.androidapp.krush.util.notification

import android.app.Activity
import android.content.Context

interface NotificationBuilder {
    fun show(
        title: String,
        content: String,
        image: String?,
        destination: Class<out Activity?>,
        id: Int,
        context: Context,
        vararg extras: Pair<String, Any>
    )
}
