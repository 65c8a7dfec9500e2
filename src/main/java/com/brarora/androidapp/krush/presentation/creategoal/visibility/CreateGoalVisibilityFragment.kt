/*
 * Shows the goal name from the shared controller and lets the user pick public or private
 * visibility before creating the goal. setupViews fills in the name, and attachListeners wires the
 * selector callbacks and the create button. The selector callbacks update the title, the
 * description and the visibility field. The create button reads that field only when it is
 * pressed.
 */
package com.brarora.androidapp.krush.presentation.creategoal.visibility

import android.widget.TextView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.LoadingButtonView
import com.brarora.androidapp.krush.presentation.creategoal.CreateGoalFragment
import com.brarora.androidapp.krush.util.brisk.tools.debounce

class CreateGoalVisibilityFragment : CreateGoalFragment(R.layout.fragment_create_goal_visibility) {
    /**
     * Defaults to PUBLIC, so pressing create without touching the selector sends PUBLIC; only the
     * selector callbacks change it.
     */
    private var visibility: Visibility = Visibility.PUBLIC

    override fun setupViews() {
        requireView().findViewById<TextView>(R.id.goalName).text = controller.goalName
    }

    override fun attachListeners() {
        val selector = requireView().findViewById<GoalVisibilitySectionedSelector>(R.id.visibilitySelector)
        selector.onPublicClicked = {
            requireView().findViewById<TextView>(R.id.visibilityTitle).text = BaseApplication.getString(R.string.visibility_public)
            requireView().findViewById<TextView>(R.id.visibilityDescription).text = BaseApplication.getString(R.string.visibility_public_description)
            visibility = Visibility.PUBLIC
        }
        selector.onPrivateClicked = {
            requireView().findViewById<TextView>(R.id.visibilityTitle).text = BaseApplication.getString(R.string.visibility_private)
            requireView().findViewById<TextView>(R.id.visibilityDescription).text = BaseApplication.getString(R.string.visibility_private_description)
            visibility = Visibility.PRIVATE
        }
        // The controller receives the visibility held at tap time, not the value at the moment the
        // listener was attached.
        requireView().findViewById<LoadingButtonView>(R.id.btCreateGoal).setOnClickListener {
            debounce {
                // Loading is shown before the hand-off, and this fragment never turns it off
                // again.
                requireView().findViewById<LoadingButtonView>(R.id.btCreateGoal).setLoading(true)

                controller.onVisibilitySelected(visibility)
            }
        }
    }
}
