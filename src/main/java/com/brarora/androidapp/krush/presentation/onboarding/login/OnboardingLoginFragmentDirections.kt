/*
 * Provides navigation actions from the login destination. Each factory returns
 * ActionOnlyNavDirections holding only an action id and no arguments.
 */
package com.brarora.androidapp.krush.presentation.onboarding.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brarora.androidapp.krush.R

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class OnboardingLoginFragmentDirections private constructor() {
  companion object {
    fun actionOnboardingLoginFragmentToForgotPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingLoginFragment_to_forgotPasswordFragment)

    fun actionOnboardingLoginFragmentToCreateAccountFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingLoginFragment_to_createAccountFragment)
  }
}
