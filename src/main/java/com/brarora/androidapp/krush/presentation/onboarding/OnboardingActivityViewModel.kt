/*
 * Keeps the sign-up details gathered over several onboarding screens and turns them into an
 * account. createUserAndLogin chains account creation, login with the same credentials, then the
 * profile and handle writes, in that order. Any failing step stops the rest and reaches the
 * subscriber's error callback.
 */
package com.brarora.androidapp.krush.presentation.onboarding

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.data.repository.HandleRepository
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.repository.UserAuthRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Completable

class OnboardingActivityViewModel(
    private val authRepository: UserAuthRepository = UserAuthRepository.default,
    private val userRepository: UserRepository = UserRepository.default,
    private val handleRepository: HandleRepository = HandleRepository(),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : ViewModel() {

    val userCreationMetaData = UserCreationMetaData()

    /**
     * Email and password are read when this method is called, but the handle is read only on
     * subscription, inside createUserData.
     */
    fun createUserAndLogin(): Completable {
        return RxUtils.defaultSchedulers(
            authRepository.createAccount(userCreationMetaData.email, userCreationMetaData.password)
                .andThen(authRepository.login(userCreationMetaData.email, userCreationMetaData.password))
                .andThen(createUserData())
                .doOnComplete {
                    // Logged only after every step in the chain has completed.
                    analyticsManager.logEvent("createAccount_complete")
                }
        )
    }

    /**
     * defer delays reading currentUser until login has finished; built eagerly, it would run
     * before any account exists. If currentUser is null, the exception from the supplier becomes
     * this Completable's error.
     */
    private fun createUserData(): Completable = Completable.defer {
        val firebaseUser = FirebaseAuth.getInstance().currentUser!!
        // A missing display name, photo or email becomes an empty string; bio and website always
        // start empty.
        val user = User(
            uuid = firebaseUser.uid,
            displayName = firebaseUser.displayName ?: "",
            handle = userCreationMetaData.handle,
            picture = firebaseUser.photoUrl?.toString() ?: "",
            bio = "",
            website = "",
            emailAddress = firebaseUser.email ?: ""
        )

        // The handle is mapped to the uid only after the profile write succeeds; if that write
        // fails, no handle is inserted.
        userRepository.createUserData(user)
            .andThen(handleRepository.insert(userCreationMetaData.handle, firebaseUser.uid))
    }
}
