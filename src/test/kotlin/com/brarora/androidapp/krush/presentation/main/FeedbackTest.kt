/*
 * Signs a user in, opens the feedback sheet from main's header and checks the sheet's Done rule. A
 * nine-character message leaves Done disabled, while a longer one is sent. The sent record is read
 * from the fixture store's feedback node and must carry the message and the calling activity's
 * class name. A toast then confirms, and reopening the sheet is checked for an empty field.
 */
package com.brarora.androidapp.krush.presentation.main

import android.widget.EditText
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.common.AnswerBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The header's feedback button sends feedback within the sheet's character limits. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun feedbackWithinLimitsIsSavedAndTooShortIsRefused() {
        Fixtures.signUp("ada")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.tap(main.findViewById(R.id.btFeedback))
        // The sheet is found by the tag "feedbackSheet". The cast fails the test if nothing, or
        // something else, is shown under that tag.
        val sheet = main.supportFragmentManager.findFragmentByTag("feedbackSheet") as AnswerBottomSheet
        val input = sheet.requireView().findViewById<EditText>(R.id.etContent)
        val done = main.getString(R.string.done)

        // "Too short" has nine characters, below what the sheet accepts, so Done must stay
        // disabled.
        input.setText("Too short")
        assertFalse(Host.clickable(main, done).isEnabled)

        val text = "Please add a dark theme for the evening"
        input.setText(text)
        Host.click(main, done)
        // The write is polled for rather than checked right after the click, so a save that
        // completes later still passes.
        Host.waitUntil { Fixtures.read("feedback") != null }
        // values.single() requires exactly one entry under feedback, so a duplicate write from one
        // tap would fail here.
        val sent = (Fixtures.read("feedback") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(text, sent["message"])
        // The activity field holds the full class name of the screen the sheet was opened from.
        assertEquals(MainActivity::class.java.name, sent["activity"])
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "Thanks for your feedback!" }
        // Opened again, the sheet shows the empty answer the header passes, not the last message.
        Host.tap(main.findViewById(R.id.btFeedback))
        assertEquals("", sheet.requireView().findViewById<EditText>(R.id.etContent).text.toString())
    }
}
