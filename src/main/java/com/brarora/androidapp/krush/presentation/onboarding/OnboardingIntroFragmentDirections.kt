/*
 * Builds NavDirections for the two actions that leave the onboarding intro destination, one to
 * login and one to account creation. Neither action carries arguments, so each call only wraps an
 * action id.
 */
package com.brarora.androidapp.krush.presentation.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brarora.androidapp.krush.R

public class OnboardingIntroFragmentDirections private constructor() {
  public companion object {
    public fun actionOnboardingIntroFragmentToOnboardingLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingIntroFragment_to_onboardingLoginFragment)

    public fun actionOnboardingIntroFragmentToCreateAccountFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_onboardingIntroFragment_to_createAccountFragment)
  }
}
