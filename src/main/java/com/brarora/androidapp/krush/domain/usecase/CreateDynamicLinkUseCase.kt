/*
 * Builds a short share link to an in-app destination and delivers it through a Single. The landing
 * page from remote config gets destinationUuid and destination query parameters, and Firebase
 * Dynamic Links shortens the result. On success a contentShared analytics event is logged before
 * the short link is emitted as a string, and a failure from the link service becomes the Single's
 * error.
 */
package com.brarora.androidapp.krush.domain.usecase

import android.net.Uri

import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import io.reactivex.Single

class CreateDynamicLinkUseCase(
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default,
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) {
    operator fun invoke(destination: Destination, destinationUuid: String): Single<String> {
        // Single.create runs this body once per subscription, so each subscriber causes its own
        // config read, link request and analytics event.
        return Single.create<String> { emitter ->
            val landingPage =
                remoteConfigManager.getString("landingPage")
            // The listeners are added without an executor, so they run on the main thread and the
            // result is emitted there.
            FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(
                    Uri.parse(landingPage)
                        .buildUpon()
                        .appendQueryParameter(
                            "destinationUuid",
                            destinationUuid
                        )
                        .appendQueryParameter("destination", destination.name)
                        .build()
                )
                .setDomainUriPrefix("https://share.example")
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder().build()
                )
                .setIosParameters(
                    DynamicLink.IosParameters.Builder("com.krush.ios")
                        .build()
                )
                .buildShortDynamicLink()
                .addOnSuccessListener { dynamicLink ->
                    analyticsManager.logEvent(
                        "contentShared",
                        "destination" to destination,
                        "destinationUuid" to destinationUuid
                    )
                    // The share event is logged before the link is emitted.
                    emitter.onSuccess("${dynamicLink.shortLink}")
                }
                .addOnFailureListener { emitter.onError(it) }
        }
    }
}
