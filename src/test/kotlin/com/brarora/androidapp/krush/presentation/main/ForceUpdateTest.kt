/*
 * Writes a one-key properties file, points the remoteconfig.server system property at it and
 * fetches Remote Config. It then starts main and checks that ForceUpdateView is shown while the
 * Today tab's label is absent. The view's button must start an ACTION_VIEW intent for the store
 * page of this package. The @After clears the property and fetches again, so the raised version is
 * not left for later tests.
 */
package com.brarora.androidapp.krush.presentation.main

import android.content.Intent
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A Remote Config forceUpdateVersion above the app's version shows ForceUpdateView, which opens the store. */
@RunWith(RobolectricTestRunner::class)
class ForceUpdateTest {

    @After
    fun serverBack() {
        // The property is cleared before the fetch that follows, so that fetch is made without the
        // file. This runs even when the test fails.
        System.clearProperty("remoteconfig.server")
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    @Test
    fun higherVersionOnTheServerBlocksTheTabsAndOpensTheStore() {
        // Fixtures are reset inside the test here, before the config is changed, since this class
        // has no @Before.
        Fixtures.reset()
        Fixtures.signUp("ada")
        val server = File.createTempFile("remote_config", ".properties").apply { writeText("forceUpdateVersion=31\n") }
        System.setProperty("remoteconfig.server", server.path)
        // The config is fetched before main starts, so main sees forceUpdateVersion on its first
        // layout.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()

        val main = Host.start<MainActivity>(MainActivity.newInstance())
        assertTrue(main.findViewById<ForceUpdateView>(R.id.forceUpdate).isShown)
        assertFalse(Host.texts(main).contains(main.getString(R.string.today)))
        Host.click(main, main.getString(R.string.force_update_button))
        // nextStarted(null) takes the intent the button started, and !! fails the test if none was
        // started.
        val store = Host.nextStarted(null)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.brarora.androidapp.krush", store.dataString)
    }
}
