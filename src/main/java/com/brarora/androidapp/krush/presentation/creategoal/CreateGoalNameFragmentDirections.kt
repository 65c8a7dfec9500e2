/*
 * Supplies the navigation action from the goal name step to the duration step. The private
 * constructor leaves only the companion factory.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brarora.androidapp.krush.R

class CreateGoalNameFragmentDirections private constructor() {
  companion object {
    fun actionCreateGoalNameFragmentToCreateGoalDurationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createGoalNameFragment_to_createGoalDurationFragment)
  }
}
