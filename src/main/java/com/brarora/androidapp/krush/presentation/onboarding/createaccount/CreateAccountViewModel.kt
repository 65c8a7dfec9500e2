/*
 * Checks the create-account form before the user moves on. The email format, the password rule and
 * the password confirmation are tested in order, and the auth repository is asked whether the
 * email is already registered only when all three pass. Each failure returns a Completable error
 * with a localized message, and analytics events record when the flow starts and how the existence
 * check turned out.
 */
package com.brarora.androidapp.krush.presentation.onboarding.createaccount

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.repository.UserAuthRepository
import com.brarora.androidapp.krush.domain.usecase.ValidatePasswordUseCase
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.tools.isValidEmail
import io.reactivex.Completable

class CreateAccountViewModel(
    private val validatePasswordUseCase: ValidatePasswordUseCase = ValidatePasswordUseCase(),
    private val authRepository: UserAuthRepository = UserAuthRepository.default,
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : ViewModel() {

    /**
     * Checks stop at the first failure, so an invalid email is reported even if the password is
     * also wrong, and the repository is never called for input that fails locally.
     */
    fun validateInput(email: String, password: String, confirmPassword: String): Completable {
        // validate the values
        if (!email.isValidEmail())
            return Completable.error(Exception(BaseApplication.getString(R.string.error_invalid_email)))
        if (!validatePasswordUseCase(password))
            return Completable.error(Exception(BaseApplication.getString(R.string.error_invalid_password)))
        if (password != confirmPassword)
            return Completable.error(Exception(BaseApplication.getString(R.string.error_passwords_dont_match)))

        // See if the account exists
        return authRepository.doesAccountExist(email)
            .flatMapCompletable {
                // A false result means the email is free, so the Completable completes; true
                // becomes an error so the subscriber's error path gets the taken-email message.
                if (!it) {
                    analyticsManager.logEvent("createAccount_details_selected")
                    Completable.complete()
                }
                else {
                    analyticsManager.logEvent("createAccount_details_emailTaken")
                    Completable.error(Exception(BaseApplication.getString(R.string.error_account_already_exists)))
                }
            }
    }

    /**
     * Runs once per ViewModel instance, when it is constructed.
     */
    init {
        analyticsManager.logEvent("createAccount_start")
    }
}
