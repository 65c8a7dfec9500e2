/*
 * Sets up a follow notification from bob to ada, signs ada in with four goals and starts main with
 * no active network. The test restores the network through the shadow's callbacks and waits for
 * the offline view to hide and the badge to show. It then taps each navigation button, checking
 * the header title and the shown fragment, and finally scrolls Today down and taps Today again to
 * see it return to the top. All steps share one activity, so order matters: Today is tapped last
 * in the loop, which makes the list read afterwards Today's.
 */
package com.brarora.androidapp.krush.presentation.main

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.presentation.calendar.CalendarFragment
import com.brarora.androidapp.krush.presentation.explore.ExploreFragment
import com.brarora.androidapp.krush.presentation.profile.ProfileFragment
import com.brarora.androidapp.krush.presentation.today.TodayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/** The navigation bar switches tabs, a second tap scrolls Today back up, badge and offline view. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {

    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun navigationBarSwitchesTabsWithHeaderBadgeAndOfflineView() {
        val bob = Fixtures.signUp("bob")
        val ada = Fixtures.signUp("ada")
        // The notification is addressed to ada's uuid with bob as sender, which is what the badge
        // check below relies on once ada is signed in.
        NotificationRepository.default.createNotification(bob, ada.uuid, NotificationAction.FOLLOW,
            NotificationTarget.PROFILE, Destination.PROFILE, bob.uuid).blockingAwait()
        Fixtures.signIn(ada)
        repeat(4) { Fixtures.goal(ada, "Practise the piano daily $it") }
        val manager = Host.app.getSystemService(ConnectivityManager::class.java)
        val connectivity = shadowOf(manager)
        // The current network info is saved before it is cleared, so the same object can be
        // restored below.
        val online = manager.activeNetworkInfo
        // With no active network info when main starts, the offline view must appear.
        connectivity.setActiveNetworkInfo(null)

        val main = Host.start<MainActivity>(MainActivity.newInstance())
        val offline = main.findViewById<View>(R.id.noInternet)
        Host.waitUntil { offline.isShown }
        connectivity.setActiveNetworkInfo(online)
        // Besides restoring the info, each registered network callback is told a new network is
        // available, as a real connection change would do.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        Host.waitUntil { !offline.isShown }

        val badge = main.findViewById<View>(R.id.btNotifications).findViewById<View>(R.id.ivBadge)
        Host.waitUntil { badge.isShown }

        val header = main.findViewById<View>(R.id.header).findViewById<TextView>(R.id.title)
        // The shown tab is the primary navigation fragment of the child manager of the fragment in
        // R.id.content. !! fails if content holds no fragment.
        fun shown(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.content)!!.childFragmentManager.primaryNavigationFragment
        listOf(
            Triple(R.id.btExplore, "Explore", ExploreFragment::class.java),
            Triple(R.id.btCalendar, "Calendar", CalendarFragment::class.java),
            Triple(R.id.btProfile, "Profile", ProfileFragment::class.java),
            Triple(R.id.btToday, "Today", TodayFragment::class.java)
        ).forEach { (button, title, fragment) ->
            main.findViewById<View>(button).performClick()
            // Each tap is followed by a 300 ms pump before the header and fragment are read.
            Host.pump(300)
            assertEquals(title, header.text.toString())
            assertEquals(fragment, shown()?.javaClass)
        }

        val goals = shown()!!.requireView().findViewById<RecyclerView>(R.id.rvData)
        val layout = goals.layoutManager as LinearLayoutManager
        // Four goals were created, so the test waits until the list holds all four before
        // scrolling to the last one, index 3.
        Host.waitUntil { goals.adapter!!.itemCount == 4 }
        goals.scrollToPosition(3)
        Host.pump(200)
        // A first visible position above 0 proves the list really moved. Without it, the
        // scroll-to-top check below would pass trivially.
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
        // The main looper is advanced 600 ms before Today, already the selected tab, is tapped
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        main.findViewById<View>(R.id.btToday).performClick()
        // Tapping the selected Today tab must scroll until item 0 is fully visible, and the title
        // must stay Today.
        Host.waitUntil { layout.findFirstCompletelyVisibleItemPosition() == 0 }
        assertEquals("Today", header.text.toString())
    }
}
