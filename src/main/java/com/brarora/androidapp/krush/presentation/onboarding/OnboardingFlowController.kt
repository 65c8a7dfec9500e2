/*
 * Callbacks that onboarding fragments call to switch screens, report results, and lock or release
 * back navigation.
 */
package com.brarora.androidapp.krush.presentation.onboarding

interface OnboardingFlowController {
    fun navigateToCreateAccount()
    fun navigateToLogin()
    fun navigateToForgotPassword()
    fun loginSuccess()
    fun onForgotPasswordEmailSent()
    fun navigateToHandle(email: String, password: String)
    fun onHandlePicked(handle: String)
    fun blockBack()
    fun unblockBack()
}
