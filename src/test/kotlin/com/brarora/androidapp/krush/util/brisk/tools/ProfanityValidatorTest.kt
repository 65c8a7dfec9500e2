package com.brarora.androidapp.krush.util.brisk.tools

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Profile edits are refused when they hold a word of the raw profanity list. */
@RunWith(RobolectricTestRunner::class)
class ProfanityValidatorTest {

    @Test
    fun longWordsMatchAnywhereShortOnesOnlyBeforeASpaceOrTheEnd() {
        val validator = ProfanityValidator()
        assertTrue(validator.containsProfanity("Stop BULLSHITTING"))
        assertTrue(validator.containsProfanity("shit happens"))
        assertTrue(validator.containsProfanity("oh shit"))
        assertFalse(validator.containsProfanity("shitake salad"))
        // The list's trailing newline leaves an empty entry, which must not match every space.
        assertFalse(validator.containsProfanity("a kind and honest bio"))
    }
}
