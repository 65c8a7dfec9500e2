/*
 * Starts SplashScreenActivity from the package's launcher intent and follows the activity it opens
 * next, once with nobody signed in and once after Fixtures.signUp.
 */
package com.brarora.androidapp.krush.presentation.splashscreen

import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher intent starts the app and the splash routes by sign-in state. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * getLaunchIntentForPackage gives null when the manifest declares no launcher activity, and
     * the !! then fails the test.
     */
    private fun launch() = Host.start<SplashScreenActivity>(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!)

    @Test
    fun signedOutLaunchOpensOnboardingIntro() {
        // Host.follow takes the activity that the splash started.
        val onboarding = Host.follow<OnboardingActivity>(launch())
        assertEquals(OnboardingActivity::class.java, onboarding.javaClass)
        assertTrue(Host.texts(onboarding).contains("I already have an account"))
    }

    @Test
    fun signedInLaunchOpensMain() {
        // signUp leaves ada signed in, which sends the splash to MainActivity instead of
        // onboarding.
        Fixtures.signUp("ada")
        val main = Host.follow<MainActivity>(launch())
        assertEquals(MainActivity::class.java, main.javaClass)
    }
}
