/*
 * Drives CharacterLimitPreviewView through its three length bands with min 5, max 20 and a warning
 * limit of 4. For each input it checks which of the counter, progress ring and remaining-count
 * views show, their text and colour, and what isEnabled answers for the same input.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.google.android.material.progressindicator.CircularProgressIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The length preview under post, note and goal name fields, which also decides when their button enables. */
@RunWith(RobolectricTestRunner::class)
class CharacterLimitPreviewViewTest {

    @Test
    fun countsUpToTheMinimumThenWarnsNearTheMaximum() {
        // The Krush theme wrapper and an empty attribute set are enough to inflate the view
        // outside an activity.
        val view = CharacterLimitPreviewView(ContextThemeWrapper(Host.app, R.style.Theme_Krush), Robolectric.buildAttributeSet().build())
        view.setup(minLength = 5, maxLength = 20, maxLengthWarningLimit = 4)
        val counter = view.findViewById<TextView>(R.id.minLengthCounter)
        val progress = view.findViewById<CircularProgressIndicator>(R.id.lengthProgress)
        val remaining = view.findViewById<TextView>(R.id.lengthRemaining)
        // Visibility of the counter, the progress ring and the remaining count, in that order.
        fun shown() = listOf(counter, progress, remaining).map { it.visibility == View.VISIBLE }

        // Four characters against a minimum of 5: only the counter shows, 5 - 4 = 1 is left, and
        // the text cannot be submitted.
        view.setInput("abcd")
        assertEquals(listOf(true, false, false), shown())
        assertEquals("1 character left", counter.text.toString())
        assertFalse(view.isEnabled("abcd"))

        // Past the minimum, the counter gives way to the ring, whose progress is the raw length,
        // 6.
        view.setInput("abcdef")
        assertEquals(listOf(false, true, false), shown())
        assertEquals(6, progress.progress)
        assertTrue(view.isEnabled("abcdef"))

        // Sixteen characters leave 20 - 16 = 4, which reaches the warning limit. The remaining
        // count appears and the ring takes the error colour.
        view.setInput("a".repeat(16))
        assertEquals(listOf(false, true, true), shown())
        assertEquals("4", remaining.text.toString())
        assertEquals(ContextCompat.getColor(Host.app, R.color.error), progress.indicatorColor[0])
    }
}
