package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.directExecutor
import com.brarora.androidapp.krush.data.repository.brisk.fromTask
import com.brarora.androidapp.krush.domain.repository.UserAuthRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Email and password accounts in Firebase Auth. Each call starts on subscription, so calls can be
 * chained (create, then log in) before anything runs.
 */
class DefaultUserAuthRepository : UserAuthRepository {

  /**
   * Fails with the Auth exception itself (e.g. FirebaseAuthInvalidCredentialsException), which the
   * login screen tells apart.
   */
  override fun login(email: String, password: String): Completable =
    fromTask { FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password) }

  override fun createAccount(email: String, password: String): Completable =
    fromTask { FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password) }

  override fun sendForgotPasswordEmail(email: String): Completable =
    fromTask { FirebaseAuth.getInstance().sendPasswordResetEmail(email) }

  override fun logout(): Completable = UserRepository.default.logout()

  /**
   * An email with any sign-in method belongs to an account.
   */
  override fun doesAccountExist(email: String): Single<Boolean> = Single.create { emitter ->
    FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email)
      .addOnSuccessListener(directExecutor) { emitter.onSuccess(!it.signInMethods.isNullOrEmpty()) }
      .addOnFailureListener(directExecutor) { emitter.tryOnError(it) }
  }
}
