/*
 * Stores and delivers user notifications in the Firebase Realtime Database, keyed first by the
 * recipient's uuid. Reads go through the generic base repository: one returns the recipient's
 * "latest" value once, the other streams their notification list. Creating a notification drops
 * self-interactions and shadow-banned authors and throttles repeats. It then writes the
 * notification, restamps it with server time, bumps the recipient's "latest" marker, and asks a
 * callable cloud function to push it to the recipient's device token.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseRepository
import com.brarora.androidapp.krush.data.repository.brisk.RawValueFirebaseRepository
import com.brarora.androidapp.krush.data.repository.dto.NotificationDTO
import com.brarora.androidapp.krush.data.repository.mapper.NotificationDTOMapper
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Notification
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.util.brisk.tools.doOnceEveryWhile
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime
import com.google.firebase.database.ServerValue
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.util.concurrent.TimeUnit

/**
 * The latest-marker repository is built with the same "notifications" name passed to the base
 * class, and the token repository reads device tokens keyed by user uuid.
 */
class DefaultNotificationRepository(
    private val latestUuidRepo: RawValueFirebaseRepository<Long> = RawValueFirebaseRepository("notifications"),
    val tokenRepo: RawValueFirebaseRepository<String> = RawValueFirebaseRepository("tokens"),
) : FirebaseRepository<NotificationDTO, Notification>(
    "notifications", NotificationDTOMapper()
), NotificationRepository {

    val functions = Firebase.functions

    /**
     * Reads once, as a Long, the "latest" child that createNotification fills with a server
     * timestamp.
     */
    override fun getLatestNotificationUuid(userUuid: String): Single<Long> {
        return latestUuidRepo.getOnce("$userUuid/latest")
    }

    override fun getNotificationsForUser(userUuid: String): Observable<List<Notification>> {
        return getAll("$userUuid/notifications")
    }

    override fun createNotification(
        author: User,
        targetUserUuid: String,
        action: NotificationAction,
        target: NotificationTarget,
        destination: Destination,
        destinationUuid: String,
    ): Completable {
        // Nothing is written until the Completable is subscribed, since fromAction defers the
        // whole body to subscription.
        return Completable.fromAction {
            // Notifying yourself is a no-op, and the Completable still completes normally.
            if (author.uuid == targetUserUuid) {
                return@fromAction
            }
            // Shadow-banned authors likewise complete without writing, so recipients never see
            // their interactions.
            if (author.isShadowBanned) {
                return@fromAction
            }
            // Throttle identical notifications (same author, action, destination and target) to at
            // most one per five minutes
            doOnceEveryWhile(
                "notification-$targetUserUuid${author.uuid}${destinationUuid}${action.name}${target.name}",
                TimeUnit.MINUTES.toMillis(5)
            ) {
                // The child key joins author uuid, destination uuid, action name and target name,
                // for example author "a1" and destination "p9" give a key starting "a1p9", so a
                // repeat after the throttle window overwrites the earlier entry instead of adding
                // one.
                database.child(targetUserUuid)
                    .child("notifications")
                    .child("${author.uuid}${destinationUuid}${action.name}${target.name}")
                    .setValue(
                        mapper.toDTO(
                            Notification(
                                action = action,
                                target = target,
                                destination = destination,
                                authorUuid = author.uuid,
                                authorHandle = author.handle,
                                authorImage = author.picture,
                                destinationUuid = destinationUuid,
                                uuid = getKsuid(),
                                getUTCTime()
                            )
                        )
                    )
                // setValue replaces the whole node, so this must follow the DTO write; it swaps
                // the client-side time for the server's clock, keeping order consistent across
                // devices with skewed clocks.
                database.child(targetUserUuid)
                    .child("notifications")
                    .child("${author.uuid}${destinationUuid}${action.name}${target.name}")
                    .child("time")
                    .setValue(ServerValue.TIMESTAMP)
                // Bumps the recipient's marker to server time, which getLatestNotificationUuid
                // reads back.
                database.child(targetUserUuid)
                    .child("latest")
                    .setValue(ServerValue.TIMESTAMP)

                // The push is attempted only after the token lookup succeeds, and the returned
                // Completable does not wait for the lookup or the function call.
                tokenRepo.getOnce(targetUserUuid)
                    .subscribe({
                        val data = hashMapOf(
                            "type" to "INTERACTION",
                            "authorHandle" to author.handle,
                            "action" to action.name,
                            "target" to target.name,
                            "destination" to destination.name,
                            "destinationUuid" to destinationUuid,
                            "targetUserToken" to it,
                            "targetUserUuid" to targetUserUuid,
                            "image" to author.picture
                        )
                        // Sends the recipient's token plus display fields to the
                        // "interactionNotification" function, and the call's result is not
                        // observed.
                        functions.getHttpsCallable("interactionNotification").call(data)
                    }, {})
            }
        }
    }
}
