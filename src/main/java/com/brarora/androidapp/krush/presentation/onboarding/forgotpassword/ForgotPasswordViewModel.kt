/*
 * A thin ViewModel for the forgot-password screen. Email checking delegates to the shared
 * isValidEmail extension, and the reset request goes straight to the auth repository.
 */
package com.brarora.androidapp.krush.presentation.onboarding.forgotpassword

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.domain.repository.UserAuthRepository
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers
import com.brarora.androidapp.krush.util.brisk.tools.isValidEmail
import io.reactivex.Completable

class ForgotPasswordViewModel(
    private val authRepository: UserAuthRepository = UserAuthRepository.default
): ViewModel() {

    fun isValidEmail(email: String): Boolean {
        return email.isValidEmail()
    }

    fun resetPassword(email: String): Completable {
        // The email is not checked here. The fragment enables the reset button only while
        // isValidEmail accepts the text.
        return authRepository.sendForgotPasswordEmail(email).defaultSchedulers()
    }

}
