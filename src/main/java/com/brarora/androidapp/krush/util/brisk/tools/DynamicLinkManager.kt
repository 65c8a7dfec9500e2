package com.brarora.androidapp.krush.util.brisk.tools

import android.content.Intent
import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import java.io.Serializable

/**
 * Reads the deep link a dynamic link (made by CreateDynamicLinkUseCase) carries into the app.
 */
object DynamicLinkManager {

    /**
     * Calls [callback] exactly once with the link that opened the app through [intent], or with
     * null when there is none or reading it failed, so a splash screen waiting on it always
     * moves on.
     */
    fun parseLink(intent: Intent, callback: (Uri?) -> Unit) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnCompleteListener { task -> callback(if (task.isSuccessful) task.result?.link else null) }
    }

    /**
     * The link's query parameters (destinationUuid, destination ...), each with its first value,
     * as extras for the next screen.
     */
    fun extractQueryParameters(link: Uri): Map<String, Serializable> =
        link.queryParameterNames.associateWith { link.getQueryParameter(it) ?: "" }
}
