package com.brarora.androidapp.krush.domain.usecase

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-up and login accept a password from eight characters on. */
@RunWith(RobolectricTestRunner::class)
class ValidatePasswordUseCaseTest {

    @Test
    fun needsEightCharacters() {
        val validate = ValidatePasswordUseCase()
        assertFalse(validate("1234567"))
        assertTrue(validate("12345678"))
    }
}
