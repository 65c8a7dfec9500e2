// Stand-in for Firebase Dynamic Links: links built and read back locally, with no link service.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseDynamicLinks private constructor() {

    fun createDynamicLink() = DynamicLink.Builder()

    /** The "link" parameter of the intent's data when it has one, else the data itself. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val data = intent.data ?: return Tasks.forResult(null)
        return Tasks.forResult(PendingDynamicLinkData(data.getQueryParameter("link")?.let(Uri::parse) ?: data))
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}

class DynamicLink internal constructor(val uri: Uri) {

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix = ""
        private var androidParameters: AndroidParameters? = null
        private var iosParameters: IosParameters? = null

        fun setLink(link: Uri) = apply { this.link = link }

        fun setDomainUriPrefix(prefix: String) = apply { domainUriPrefix = prefix }

        fun setAndroidParameters(parameters: AndroidParameters) = apply { androidParameters = parameters }

        fun setIosParameters(parameters: IosParameters) = apply { iosParameters = parameters }

        /** <prefix>/?link=<long link>&apn=<package>&ibi=<bundle id>, the long form of a dynamic link. */
        fun buildDynamicLink() = DynamicLink(Uri.parse(domainUriPrefix.trimEnd('/') + "/").buildUpon().apply {
            link?.let { appendQueryParameter("link", it.toString()) }
            androidParameters?.let { appendQueryParameter("apn", it.packageName) }
            iosParameters?.let { appendQueryParameter("ibi", it.bundleId) }
        }.build())

        /** No link service shortens it, so the short link is the long one. */
        fun buildShortDynamicLink(): Task<ShortDynamicLink> = Tasks.forResult(ShortDynamicLink(buildDynamicLink().uri))
    }

    class AndroidParameters internal constructor(internal val packageName: String) {
        /** Without a package name the app's own is used, as the real builder does. */
        class Builder(private val packageName: String) {
            constructor() : this(FirebaseApp.context().packageName)

            fun build() = AndroidParameters(packageName)
        }
    }

    class IosParameters internal constructor(internal val bundleId: String) {
        class Builder(private val bundleId: String) {
            fun build() = IosParameters(bundleId)
        }
    }
}

class ShortDynamicLink internal constructor(val shortLink: Uri?)

class PendingDynamicLinkData internal constructor(val link: Uri?)
