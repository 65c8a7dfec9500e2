/*
 * Offers a single argument-free navigation action from the duration step to the visibility step;
 * the private constructor leaves only the companion factory.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brarora.androidapp.krush.R

class CreateGoalDurationFragmentDirections private constructor() {
  companion object {
    fun actionCreateGoalDurationFragmentToCreateGoalVisibilityFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createGoalDurationFragment_to_createGoalVisibilityFragment)
  }
}
