/*
 * Declares sign-in, sign-up, password-reset email and logout as Completables, plus an account
 * check by email.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultUserAuthRepository
import io.reactivex.Completable
import io.reactivex.Single

interface UserAuthRepository {
  companion object {
    val default: UserAuthRepository get() = DefaultUserAuthRepository()
  }

  fun login(email: String, password: String): Completable

  fun createAccount(email: String, password: String): Completable

  fun sendForgotPasswordEmail(email: String): Completable

  fun logout(): Completable

  /**
   * A Single that emits true or false once for the email.
   */
  fun doesAccountExist(email: String): Single<Boolean>
}
