/*
 * Shows the goal name and a three-column grid of durations. The adapter reports each selection
 * change, which toggles the create button, and pressing the button hands the chosen duration to
 * the controller.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import androidx.recyclerview.widget.GridLayoutManager
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.presentation.creategoal.duration.GoalDurationAdapter
import kotlinx.android.synthetic.main.fragment_create_goal_duration.*

class CreateGoalDurationFragment : CreateGoalFragment(R.layout.fragment_create_goal_duration) {
    private val durationAdapter = GoalDurationAdapter { onDurationSelected(it) }

    override fun setupViews() {
        goalName.text = controller.goalName
        rvDurations.apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = durationAdapter
        }
    }

    override fun attachListeners() {
        btCreateGoal.setOnClickListener {
            // Disables the list so the selection cannot change while the controller moves on to
            // the next step.
            rvDurations.isEnabled = false
            // Relies on onDurationSelected having enabled the button only for a non-null
            // selection; a null here throws.
            val selectedItem = durationAdapter.selectedItem!!
            controller.onDurationSelected(selectedItem)
        }
    }

    private fun onDurationSelected(duration: GoalDuration?) {
        btCreateGoal.isEnabled = duration != null
    }
}
