/*
 * Accepts any password of 8 or more characters; 7 fails.
 */
package com.brarora.androidapp.krush.domain.usecase

class ValidatePasswordUseCase {
  operator fun invoke(password: String) = password.length >= 8
}
