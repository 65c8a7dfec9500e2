/*
 * Checks that the push token is stored under the signed-in user from MainActivity and from
 * PushNotificationService.onNewToken, and that nothing is stored when signed out. The other tests
 * register ada's token, create notifications with NotificationRepository and wait until the
 * Robolectric notification shadow shows them. The service is built and created through Robolectric
 * for each call.
 */
package com.brarora.androidapp.krush.util.notification

import android.app.NotificationManager
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.splashscreen.SplashScreenActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** This install's push token is stored under the user, and an interaction push is shown. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @Before
    fun setUp() = Fixtures.reset()

    private fun service() = Robolectric.buildService(PushNotificationService::class.java).create().get()

    @Test
    fun mainAndNewTokenStoreTokenUnderSignedInUser() {
        val ada = Fixtures.signUp("ada")
        Host.start<MainActivity>(MainActivity.newInstance())
        // Starting MainActivity stores the current messaging token under the signed-in user's
        // uuid.
        assertEquals(FirebaseMessaging.getInstance().token.result, Fixtures.read("tokens/${ada.uuid}"))

        // A new token replaces the stored one.
        service().onNewToken("token-2")
        assertEquals("token-2", Fixtures.read("tokens/${ada.uuid}"))
        // Signed out, a new token is kept nowhere.
        FirebaseAuth.getInstance().signOut()
        service().onNewToken("token-3")
        // The whole tokens node still holds only ada's token-2.
        assertEquals(mapOf(ada.uuid to "token-2"), Fixtures.read("tokens"))
    }

    @Test
    fun commentPushesShowTextAndOpenSplashWithTheirOwnExtras() {
        val ada = Fixtures.signUp("ada")
        // Registers this install's token for ada, so pushes sent to her are shown here.
        service().onNewToken(FirebaseMessaging.getInstance().token.result)
        // bob signs up after ada and sends the notifications below.
        val bob = Fixtures.signUp("bob")
        // Two comment notifications for ada that differ only by post uuid.
        for (post in listOf("post-1", "post-2")) NotificationRepository.default.createNotification(bob, ada.uuid,
            NotificationAction.COMMENT, NotificationTarget.POST, Destination.COMMENTS, post).blockingAwait()

        val manager = shadowOf(Host.app.getSystemService(NotificationManager::class.java))
        // Both must show as separate notifications.
        Host.waitUntil { manager.allNotifications.size == 2 }
        val shown = manager.allNotifications.first()
        assertEquals("Krush", shadowOf(shown).contentTitle)
        assertEquals("bob commented on your post", shadowOf(shown).contentText)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        // The destination extra holds the Destination name.
        assertEquals("COMMENTS", tap.getStringExtra("destination"))
        // Each notification opens with its own destination.
        assertEquals(setOf("post-1", "post-2"),
            manager.allNotifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("destinationUuid") }.toSet())
    }

    @Test
    fun ownActionsNotifyNobodyAndCommentOnCommentReadsAsReply() {
        val ada = Fixtures.signUp("ada")
        service().onNewToken(FirebaseMessaging.getInstance().token.result)
        val notifications = NotificationRepository.default
        // ada likes her own post, which must notify nobody.
        notifications.createNotification(ada, ada.uuid, NotificationAction.LIKE, NotificationTarget.POST,
            Destination.PREVIEW_POST, "post-1").blockingAwait()
        val bob = Fixtures.signUp("bob")
        // A comment whose target is a comment, which the text below calls a reply.
        notifications.createNotification(bob, ada.uuid, NotificationAction.COMMENT, NotificationTarget.COMMENT,
            Destination.COMMENTS, "post-1").blockingAwait()

        val manager = shadowOf(Host.app.getSystemService(NotificationManager::class.java))
        Host.waitUntil { manager.allNotifications.isNotEmpty() }
        // Waits a little longer after the first arrives, so a second notification would have time
        // to show.
        Host.pump(200)
        assertEquals(listOf("bob replied to your comment"), manager.allNotifications.map { shadowOf(it).contentText })
        // Only bob's notification is stored under ada; her own like left no entry.
        assertEquals(1, (Fixtures.read("notifications/${ada.uuid}/notifications") as Map<*, *>).size)
    }
}
