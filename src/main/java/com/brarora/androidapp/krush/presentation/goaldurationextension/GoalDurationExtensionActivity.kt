/*
 * Shows one goal's name over a two-column grid of durations and lets the user add a duration
 * extension to that goal. The adapter reports each selection change to onDurationSelected, which
 * enables the create button only while a duration is chosen. A button press locks the grid, passes
 * the goal's uuid and the chosen period to the view model, and closes the screen. The goal is read
 * back from the launching intent each time it is used.
 */
package com.brarora.androidapp.krush.presentation.goaldurationextension

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.BouncyButtonView
import com.brarora.androidapp.krush.presentation.creategoal.duration.GoalDurationAdapter
import com.brarora.androidapp.krush.util.brisk.tools.debounce

class GoalDurationExtensionActivity : KrushActivity(R.layout.activity_goal_duration_extension) {

    companion object {
        private const val EXTRA_GOAL = "goal"

        /**
         * Launching callers should use this, because the goal getter fails if the extra under
         * EXTRA_GOAL is absent.
         */
        fun newInstance(goal: Goal, context: Context = BaseApplication.appContext): Intent {
            val intent = Intent(context, GoalDurationExtensionActivity::class.java)
            intent.putExtra(EXTRA_GOAL, goal)
            return intent
        }
    }

    private lateinit var viewModel: GoalDurationExtensionViewModel

    /**
     * The adapter both reports selection changes here and holds selectedItem, which the click
     * handler reads.
     */
    private val durationAdapter = GoalDurationAdapter(::onDurationSelected)

    override fun setup() {
        viewModel = ViewModelProvider(this).get(GoalDurationExtensionViewModel::class.java)
    }

    override fun setupViews() {
        findViewById<TextView>(R.id.goalName).text = goal.name
        findViewById<RecyclerView>(R.id.rvDurations).apply {
            layoutManager = GridLayoutManager(this@GoalDurationExtensionActivity, 2)
            adapter = durationAdapter
        }
    }

    override fun attachListeners() {
        findViewById<BouncyButtonView>(R.id.btCreateGoal).setOnClickListener {
            // The grid is disabled before the write so the selection cannot change while the
            // extension is being submitted.
            findViewById<RecyclerView>(R.id.rvDurations).isEnabled = false
            // The non-null assertion relies on onDurationSelected having enabled the button only
            // for a non-null duration.
            onExtensionSelected(durationAdapter.selectedItem!!)
        }
    }

    /**
     * A null duration clears the selection, disabling the button.
     */
    internal fun onDurationSelected(duration: GoalDuration?) {
        findViewById<BouncyButtonView>(R.id.btCreateGoal).isEnabled = duration != null
    }

    /**
     * debounce wraps the write and finish, so the work runs through that helper rather than
     * directly in the click.
     */
    private fun onExtensionSelected(goalDuration: GoalDuration) = debounce {
        viewModel.addExtension(goal.uuid, goalDuration.period)
        finish()
    }

    /**
     * Each access parses the extra again, and the assertion throws if the intent carries no goal.
     */
    private val goal get() = (intent.getParcelableExtra(EXTRA_GOAL) as Goal?)!!
}
