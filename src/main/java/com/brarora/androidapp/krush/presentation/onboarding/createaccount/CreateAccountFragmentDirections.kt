/*
 * Builds argument-free NavDirections for the single action from the create-account destination to
 * the handle-selection destination.
 */
package com.brarora.androidapp.krush.presentation.onboarding.createaccount

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brarora.androidapp.krush.R

public class CreateAccountFragmentDirections private constructor() {
  public companion object {
    public fun actionCreateAccountFragmentToOnboardingHandleFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountFragment_to_onboardingHandleFragment)
  }
}
