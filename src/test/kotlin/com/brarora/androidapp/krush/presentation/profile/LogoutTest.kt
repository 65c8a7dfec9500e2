/*
 * Signs ada up, starts main and checks that she is subscribed to a messaging topic named by her
 * uuid. The test then opens the profile tab, its options and the logout item, and checks that
 * OnboardingActivity follows, no user is signed in and the topic is gone. The topics helper reads
 * a private field by reflection, so the field name must match.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.onboarding.OnboardingActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Log out from the own profile's options. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Before
    fun setUp() = Fixtures.reset()

    /** The messaging stand-in's topic subscriptions, which it keeps private as the real client does. */
    private fun topics() = FirebaseMessaging::class.java.getDeclaredField("topics")
        .apply { isAccessible = true }.get(FirebaseMessaging.getInstance()) as Set<*>

    @Test
    fun logoutSignsOutUnsubscribesTheTopicAndReturnsToOnboarding() {
        val ada = Fixtures.signUp("ada")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        // The subscription is checked before logout, so its later absence shows that logout
        // removed it.
        assertTrue(ada.uuid in topics())
        Host.tap(main.findViewById(R.id.btProfile))
        // Waits for the profile list to bind the row holding the options button. The ?. keeps the
        // check from throwing while the list is not there yet.
        Host.waitUntil { main.findViewById<RecyclerView>(R.id.rvProfile)?.findViewById<View>(R.id.options) != null }
        Host.tap(main.findViewById<RecyclerView>(R.id.rvProfile).findViewById(R.id.options))
        Host.click(main, main.getString(R.string.profile_logout))
        val onboarding = Host.follow<OnboardingActivity>(main)
        // The class check confirms the exact type that follow returned.
        assertEquals(OnboardingActivity::class.java, onboarding.javaClass)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(ada.uuid in topics())
    }
}
