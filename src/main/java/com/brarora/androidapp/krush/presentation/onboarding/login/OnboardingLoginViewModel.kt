/*
 * Checks login input and starts sign-in through the auth repository, returning a Completable that
 * the fragment subscribes to.
 */
package com.brarora.androidapp.krush.presentation.onboarding.login

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.repository.UserAuthRepository
import com.brarora.androidapp.krush.domain.usecase.ValidatePasswordUseCase
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.brisk.tools.isConnectedToInternet
import com.brarora.androidapp.krush.util.brisk.tools.isValidEmail
import io.reactivex.Completable

class OnboardingLoginViewModel(
    private val authRepository: UserAuthRepository = UserAuthRepository.default,
    private val validatePasswordUseCase: ValidatePasswordUseCase = ValidatePasswordUseCase()
) : ViewModel() {

    /**
     * Both checks must pass; the fragment uses this result to enable or disable the login button.
     */
    fun validateCredentials(email: String, password: String) =
        email.isValidEmail() && validatePasswordUseCase(password)

    fun login(email: String, password: String): Completable {
        // The checks run in order: email format first, then connectivity. A failure returns an
        // error Completable with a localized message and makes no repository call.
        if (!email.isValidEmail()) return Completable.error(Exception(BaseApplication.getString(R.string.error_invalid_email)))
        if (!isConnectedToInternet()) return Completable.error(Exception(BaseApplication.getString(R.string.error_network_title)))

        // The repository login is reached only after both checks pass.
        return RxUtils.defaultSchedulers(authRepository.login(email, password))
    }
}
