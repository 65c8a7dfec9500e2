/*
 * Handles Firebase Cloud Messaging callbacks for the app. A refreshed registration token is
 * written under tokens/ plus the signed-in user's uuid. An incoming data message becomes a local
 * notification: seven required payload keys are read, the content text comes from the use case,
 * and the fields go to the notification builder with an id derived from destination and author.
 */
package com.brarora.androidapp.krush.util.notification

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.GetNotificationContentTextUseCase
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Service for creating various push notifications. The service also keeps the firebase token up to date.
 */
class PushNotificationService(
    private val notificationBuilder: KrushNotificationBuilder = KrushNotificationBuilder(),
    private val userRepository: UserRepository = UserRepository.default,
    private val tokenRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
    private val getNotificationContentTextUseCase: GetNotificationContentTextUseCase = GetNotificationContentTextUseCase()
) :
    FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // With no current user uuid the token is dropped here rather than written.
        userRepository.getCurrentUserUuid()?.let { userUuid -> tokenRepo.write("tokens/${userUuid}", token) }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Any required key missing from the data map ends the method silently, so a partial
        // payload shows no notification; only image is optional.
        val action = remoteMessage.data["action"] ?: return
        val target = remoteMessage.data["target"] ?: return
        val destination = remoteMessage.data["destination"] ?: return
        val authorHandle = remoteMessage.data["authorHandle"] ?: return
        val type = remoteMessage.data["type"] ?: return
        val destinationUuid = remoteMessage.data["destinationUuid"] ?: return
        val targetUserUuid = remoteMessage.data["targetUserUuid"] ?: return

        val imageUrl = remoteMessage.data["image"]

        val title = BaseApplication.getString(R.string.app_name)

        val content = getNotificationContentTextUseCase(authorHandle = authorHandle, target = target, action = action)
        // Same destination and author share one notification id
        val uniqueId = (InteractionNotificationId.toString() + destinationUuid + authorHandle).hashCode()

        // These pairs, without authorHandle and image, are passed to the builder as extra
        // key-value data.
        val data = arrayOf(
            "action" to action,
            "target" to target,
            "destination" to destination,
            "destinationUuid" to destinationUuid,
            "targetUserUuid" to targetUserUuid,
            "type" to type
        )

        notificationBuilder.show(title, content, imageUrl, uniqueId, *data)
    }
}
