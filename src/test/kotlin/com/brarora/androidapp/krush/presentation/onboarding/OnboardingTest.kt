/*
 * Starts a fresh OnboardingActivity for each test and drives its navigation graph through the
 * fields and buttons of the fragment currently on top of R.id.content. The helpers look up that
 * screen on every call, so they follow navigation, and errors are read from the message chip's
 * text. The tests cover the intro, account creation with its checks in order, handle rules, links
 * to WebActivity, login including offline, and password reset. Accounts are created through
 * Fixtures and then signed out, so each flow starts with no user.
 */
package com.brarora.androidapp.krush.presentation.onboarding

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.web.WebActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import video.lib.mishatronic.cropvideoview.CropVideoView
import video.lib.mishatronic.cropvideoview.ScaleType

/** The onboarding screens, driven through their fields and buttons. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    /**
     * Assigned in setUp after Fixtures.reset, so every test gets a new activity over cleared
     * fixtures.
     */
    private lateinit var activity: OnboardingActivity
    /**
     * The same password Fixtures uses, so the login and sign-up steps here match accounts made by
     * Fixtures.signUp.
     */
    private val pw = Fixtures.PASSWORD

    @Before
    fun setUp() {
        Fixtures.reset()
        activity = Host.start(OnboardingActivity::class.java)
    }

    /**
     * A getter, not a stored value: the NavHostFragment is looked up on every access.
     */
    private val navController get() = (activity.supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment).navController
    /**
     * Resolves the view of the fragment now on top. !! fails if the host has no primary navigation
     * fragment.
     */
    private val screen: View get() = (activity.supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!.requireView()
    private fun destination() = navController.currentDestination!!.id
    private fun string(id: Int) = activity.getString(id)
    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
    private fun enabled(id: Int) = screen.findViewById<View>(id).isEnabled
    /**
     * Reads the text of R.id.message on the current screen, where the tests expect the error
     * strings.
     */
    private fun chip() = screen.findViewById<TextView>(R.id.message).text.toString()

    /** Taps [id] (the inner button of the bouncy buttons, which takes their clicks). */
    private fun tap(id: Int) {
        // Falls back to the view itself when it has no R.id.button child, so plain views such as
        // the tos and pp links can be tapped as well.
        Host.tap(screen.findViewById<View>(id).let { it.findViewById<View>(R.id.button) ?: it })
        // Each tap pumps 300 ms so navigation and messages settle before the next read.
        Host.pump(300)
    }

    @Test
    fun introShowsRemoteConfigTextsOverTheVideoAndLeadsToBothScreens() {
        assertTrue(Host.texts(activity).containsAll(listOf("Set goals and show your progress.",
            "Post updates, cheer on others and keep your streak going.")))
        val video = screen.findViewById<CropVideoView>(R.id.video)
        // The intro video must loop and use center crop.
        assertTrue(video.looping && video.scaleType == ScaleType.CENTER_CROP)
        tap(R.id.btNext)
        assertEquals(R.id.createAccountFragment, destination())
        // Back from account creation returns to the intro, where btHasAccount is found.
        activity.onBackPressed()
        Host.pump()
        tap(R.id.btHasAccount)
        assertEquals(R.id.onboardingLoginFragment, destination())
    }

    @Test
    fun signUpRefusesTakenEmailAndHandleThenCreatesTheAccountAndOpensMain() {
        Fixtures.signUp("taken_one")
        FirebaseAuth.getInstance().signOut()
        tap(R.id.btNext)
        type(R.id.etEmail, "taken_one@example.com"); type(R.id.etPassword, pw); type(R.id.etConfirmPassword, pw)
        tap(R.id.btCreateAccount)
        // The taken email keeps the user on account creation with the exists error. Only changing
        // the email moves on to the handle screen, with the password fields left as typed.
        assertEquals(string(R.string.error_account_already_exists), chip())
        type(R.id.etEmail, "grace@example.com")
        tap(R.id.btCreateAccount)
        assertEquals(R.id.onboardingHandleFragment, destination())
        type(R.id.etHandle, "taken_one")
        tap(R.id.btNext)
        assertEquals(string(R.string.error_handle_taken), chip())
        // After a refused handle, Next must be enabled again and the loading view hidden.
        assertTrue(enabled(R.id.btNext) && !screen.findViewById<View>(R.id.loading).isShown)
        type(R.id.etHandle, "grace_h")
        tap(R.id.btNext)
        Host.follow<MainActivity>(activity)
        val uid = FirebaseAuth.getInstance().uid!!
        // A successful sign-up writes the handle and email under users/uid and maps
        // handles/grace_h back to the uid.
        assertEquals(listOf("grace_h", "grace@example.com", uid),
            listOf(Fixtures.read("users/$uid/handle"), Fixtures.read("users/$uid/email"), Fixtures.read("handles/grace_h")))
    }

    @Test
    fun signUpFailingAfterTheHandleIsPickedLeavesTheHandleScreenAndBackWorking() {
        Fixtures.signUp("taken_one")
        FirebaseAuth.getInstance().signOut()
        // The email was free at the first step and is taken meanwhile.
        activity.navigateToHandle("taken_one@example.com", pw)
        Host.pump()
        type(R.id.etHandle, "grace_h")
        tap(R.id.btNext)
        // The failure must end loading and re-enable Next, and Back must still reach the intro.
        Host.waitUntil { !screen.findViewById<View>(R.id.loading).isShown }
        assertTrue(enabled(R.id.btNext))
        activity.onBackPressed()
        Host.pump()
        assertEquals(R.id.onboardingIntroFragment, destination())
    }

    @Test
    fun createAccountChecksEmailPasswordAndConfirmationInOrder() {
        tap(R.id.btNext)
        // Each case breaks one rule while the earlier ones hold, so the expected error shows the
        // order of the checks: email format, then password, then confirmation.
        listOf(
            Triple("grace@example", pw, pw) to R.string.error_invalid_email,
            Triple("grace@example.com", "Short#1", "Short#1") to R.string.error_invalid_password,
            Triple("grace@example.com", pw, "$pw!") to R.string.error_passwords_dont_match
        ).forEach { (input, error) ->
            type(R.id.etEmail, input.first); type(R.id.etPassword, input.second); type(R.id.etConfirmPassword, input.third)
            tap(R.id.btCreateAccount)
            assertEquals(string(error), chip())
            // Every refused case must keep the user on the account creation screen.
            assertEquals(R.id.createAccountFragment, destination())
        }
    }

    @Test
    fun handleRulesShowTheirReasonAndTheFieldTakesOnlyAllowedCharacters() {
        activity.navigateToHandle("grace@example.com", pw)
        Host.pump()
        // Next is enabled for "grace1" and for 32 g's but not for "grace" or 33 g's, so 32
        // characters is the longest handle accepted. The handle itself serves as the assertion
        // message.
        listOf("grace" to false, "grace1" to true, "g".repeat(32) to true, "g".repeat(33) to false).forEach { (handle, ok) ->
            type(R.id.etHandle, handle)
            assertEquals(handle, ok, enabled(R.id.btNext))
        }
        // Handles starting with a digit or an underscore are refused on tap with the
        // first-character error.
        listOf("1grace", "_grace").forEach {
            type(R.id.etHandle, it)
            tap(R.id.btNext)
            assertEquals(it, string(R.string.error_handle_first_character), chip())
        }
        type(R.id.etHandle, "grace hopper!")
        // A text containing a space and "!" is not kept at all: the field ends up empty rather
        // than filtered down to the allowed letters.
        assertEquals("", screen.findViewById<EditText>(R.id.etHandle).text.toString())
        assertEquals(R.id.onboardingHandleFragment, destination())
    }

    @Test
    fun termsAndPrivacyLinksOpenWebActivityWithRemoteConfigUrls() {
        tap(R.id.btNext)
        tap(R.id.tos)
        // The terms link starts WebActivity, whose WebView must load the terms URL.
        val web = Host.follow<WebActivity>(activity)
        assertEquals("https://terms.example/eula", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        tap(R.id.pp)
        // The privacy link is checked through the started intent's component and "url" extra,
        // without launching it.
        val next = Host.nextStarted(activity)!!
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertEquals("https://privacy.example/policy", next.getStringExtra("url"))
    }

    @Test
    fun loginRefusesWrongCredentialsThenOpensMain() {
        Fixtures.signUp("ada")
        FirebaseAuth.getInstance().signOut()
        tap(R.id.btHasAccount)
        type(R.id.etEmail, "ada@example.com"); type(R.id.etPassword, "Wrong#123")
        tap(R.id.btLogin)
        // A wrong password leaves the user on login with the credentials error, and the correct
        // one then leads to main.
        assertEquals(string(R.string.error_wrong_credentials), chip())
        type(R.id.etPassword, pw)
        tap(R.id.btLogin)
        Host.follow<MainActivity>(activity)
        assertEquals("ada@example.com", FirebaseAuth.getInstance().currentUser!!.email)
    }

    @Test
    fun loginButtonNeedsValidEmailAndPasswordAndOfflineLoginIsRefused() {
        Fixtures.signUp("ada")
        FirebaseAuth.getInstance().signOut()
        tap(R.id.btHasAccount)
        // Login needs both a valid email and a valid password: each of the first two inputs breaks
        // one of them.
        type(R.id.etEmail, "ada@example"); type(R.id.etPassword, pw)
        assertFalse(enabled(R.id.btLogin))
        type(R.id.etEmail, "ada@example.com"); type(R.id.etPassword, "Short#1")
        assertFalse(enabled(R.id.btLogin))
        type(R.id.etPassword, pw)
        assertTrue(enabled(R.id.btLogin))
        val connectivity = Host.app.getSystemService(ConnectivityManager::class.java)
        // A disconnected Wi-Fi network info makes the tap fail with the network error, leave the
        // button enabled and sign no one in.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        tap(R.id.btLogin)
        assertEquals(string(R.string.error_network_title), chip())
        assertTrue(enabled(R.id.btLogin))
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun resetPasswordSendsTheMailShowsTheBannerAndReturnsToIntroAndAFailedOneLeavesBackWorking() {
        Fixtures.signUp("ada")
        FirebaseAuth.getInstance().signOut()
        tap(R.id.btHasAccount)
        tap(R.id.btForgotPassword)
        type(R.id.etEmail, "nobody@example.com")
        // The reset for an address with no account fails, and Back must then lead to login again.
        tap(R.id.btResetPassword)
        // After a failed reset Back works again.
        activity.onBackPressed()
        Host.pump(300)
        assertEquals(R.id.onboardingLoginFragment, destination())
        tap(R.id.btForgotPassword)
        assertEquals(R.id.forgotPasswordFragment, destination())
        type(R.id.etEmail, "ada@example")
        assertFalse(enabled(R.id.btResetPassword))
        type(R.id.etEmail, "ada@example.com")
        tap(R.id.btResetPassword)
        // A successful reset shows the banner title and returns to the intro.
        assertTrue(Host.texts(activity).contains(string(R.string.reset_password_alert_title)))
        assertEquals(R.id.onboardingIntroFragment, destination())
    }
}
