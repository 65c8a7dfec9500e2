/*
 * Builds notifications through NotificationRepository, each one sent by one user to another, then
 * opens the notification screen from main's bell. The first test visits once, destroys that
 * screen, adds a newer notification and visits again. It checks the order, which row is marked
 * new, the count, and that tapping rows opens a post preview sheet or starts ProfileActivity for
 * the sender. The second test writes the same like from two senders and counts the stored entries.
 * tapBell builds the started screen itself with Robolectric, because a tap only records the
 * intent.
 */
package com.brarora.androidapp.krush.presentation.notifications

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The header bell lists the user's notifications, newest first with "new" marks, and opens them. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Before
    fun setUp() = Fixtures.reset()

    /** Opens the screen the bell starts, keeping its controller so the test can leave it again. */
    private fun tapBell(main: MainActivity): ActivityController<NotificationActivity> {
        Host.tap(main.findViewById(R.id.btNotifications))
        // nextStarted(main) returns the intent main started. Building the activity from it and
        // calling setup runs create, start and resume, and the controller is returned so the test
        // can drive the rest of the lifecycle.
        return Robolectric.buildActivity(NotificationActivity::class.java, Host.nextStarted(main)!!).setup()
    }

    @Test
    fun listShowsNewSinceLastVisitAndOpensPostAndProfile() {
        val ada = Fixtures.signUp("ada")
        val post = Fixtures.post(ada, Fixtures.goal(ada, "Run five kilometres"), "First run done, legs are sore")
        val bob = Fixtures.signUp("bob")
        val notifications = NotificationRepository.default
        notifications.createNotification(bob, ada.uuid, NotificationAction.LIKE, NotificationTarget.POST,
            Destination.PREVIEW_POST, post.uuid).blockingAwait()
        Fixtures.signIn(ada)
        val main = Host.start<MainActivity>(MainActivity.newInstance())

        // The first visit sees the like; leaving the screen keeps that visit's time.
        val firstVisit = tapBell(main)
        // The first visit is awaited until its list holds the single like, so that visit has
        // really seen it.
        Host.waitUntil { firstVisit.get().findViewById<RecyclerView>(R.id.rvNotifications).adapter!!.itemCount == 1 }
        // Pausing, stopping and destroying ends the first visit, and that visit's time decides
        // what counts as new on the next one.
        firstVisit.pause().stop().destroy()
        // The 5 ms sleep makes the follow created next strictly later than the end of the first
        // visit.
        Thread.sleep(5)
        notifications.createNotification(bob, ada.uuid, NotificationAction.FOLLOW, NotificationTarget.PROFILE,
            Destination.PROFILE, bob.uuid).blockingAwait()

        val screen = tapBell(main).get()
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifications)
        // Waits until row 1 has a bound view holder, so both rows exist before they are read.
        Host.waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Newest first: the follow created after the first visit is row 0, and the earlier like is
        // row 1.
        assertEquals(listOf("bob started following you", "bob liked your post"),
            rows.map { it.findViewById<TextView>(R.id.title).text.toString() })
        // Only the follow is newer than the first visit, so only row 0 shows the new indicator and
        // the count reads 1.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.newIndicator).visibility })
        // takeIf turns a hidden count into the text "null", so a hidden count fails the check
        // instead of passing on leftover text.
        assertEquals("1", screen.findViewById<TextView>(R.id.notificationCount).takeIf { it.isShown }?.text.toString())

        // Tapping the like row must open the preview sheet, found by tag, that shows the post's
        // content.
        Host.tap(rows[1])
        fun sheet() = screen.supportFragmentManager.findFragmentByTag("previewPostBottomSheet") as DialogFragment?
        Host.waitUntil { sheet()?.dialog?.isShowing == true }
        assertTrue(Host.texts(sheet()!!.requireView()).contains(post.content))
        // The follow row's icon starts ProfileActivity with the sender's uuid in the "user" extra.
        Host.tap(rows[0].findViewById(R.id.icon))
        val profile = Host.nextStarted(screen)!!
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(bob.uuid, profile.getStringExtra("user"))
    }

    @Test
    fun theSameActionOfTwoUsersNotifiesBoth() {
        val ada = Fixtures.signUp("ada")
        val post = Fixtures.post(ada, Fixtures.goal(ada, "Run five kilometres"), "First run done")
        listOf(Fixtures.signUp("bob"), Fixtures.signUp("cara")).forEach {
            NotificationRepository.default.createNotification(it, ada.uuid, NotificationAction.LIKE, NotificationTarget.POST,
                Destination.PREVIEW_POST, post.uuid).blockingAwait()
        }
        // Two senders with the same action, target and post must leave two entries under ada's
        // notifications, not one merged entry.
        assertEquals(2, (Fixtures.read("notifications/${ada.uuid}/notifications") as Map<*, *>).size)
    }
}
