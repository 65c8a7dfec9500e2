/*
 * Edits the name and picture of an existing goal, using fragments hosted in a navigation host. The
 * goal arrives as an intent extra, and setup copies its name and description into
 * EditGoalViewModel. The activity implements EditGoalController, so child fragments read the goal
 * and draft values through it and report their choices back. Picture choices only mark the view
 * model. Saving happens once, in onNameSelected, which then finishes the activity. Activity
 * results are passed on to the hosted fragments, which start the camera and gallery flows.
 */
package com.brarora.androidapp.krush.presentation.editgoal

import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import java.io.File

class EditGoalActivity : KrushActivity(R.layout.activity_edit_goal), EditGoalController {

    private val analyticsManager = AnalyticsManager.default

    private lateinit var viewModel: EditGoalViewModel
    /**
     * Resolved lazily and null-safe. Only onActivityResult uses it, to reach the hosted fragments.
     */
    private val navHostFragment: NavHostFragment? by lazy {
        supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment?
    }

    private var navController: NavController? = null

    companion object {

        private const val EXTRA_GOAL = "extra-goal"

        /**
         * The goal goes in as a parcelable under EXTRA_GOAL, and the goal getter reads it from
         * there. Launching this activity any other way makes goal throw.
         */
        fun newInstance(goal: Goal, context: Context = BaseApplication.appContext): Intent {
            return Intent(context, EditGoalActivity::class.java).apply {
                putExtra(EXTRA_GOAL, goal)
            }
        }
    }

    override fun setup() {
        // Scoped to this activity. Its name and description are then seeded from the goal, so the
        // drafts start as the saved values.
        viewModel = ViewModelProvider(this).get(EditGoalViewModel::class.java)

        // Throws if the layout has no NavHostFragment at R.id.content.
        val navHost = (supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment?)!!
        navController = navHost.navController

        viewModel.name = goal.name
        viewModel.description = goal.description

        analyticsManager.logEvent("editGoal_start")
    }

    override val goalName: String
        get() = viewModel.name

    override fun onImageSet(imageFile: File) {
        // Sets requiresImageUpdate along with the file, so updateGoal can tell the picture was
        // changed.
        viewModel.imageFile = imageFile
        viewModel.requiresImageUpdate = true
    }

    override fun onImageCleared() {
        // A null file with the flag set records a removal, not an untouched picture.
        viewModel.imageFile = null
        viewModel.requiresImageUpdate = true
    }

    /**
     * Re-reads the intent extra on every access and throws if it is absent.
     */
    override val goal: Goal
        get() = intent.getParcelableExtra(EXTRA_GOAL)!!

    /**
     * Throws if the description map has no WHAT entry.
     */
    override val goalDescription: String
        get() = viewModel.description[GoalDescriptionHeader.WHAT]!!

    /**
     * Set when saving starts and never cleared, so back presses are ignored until finish() runs.
     */
    private var isBackBlocked = false

    override fun onBackPressed() {
        if (!isBackBlocked) {
            super.onBackPressed()
        }
    }

    /**
     * Stores the final name, then saves the whole goal through the view model. Both outcomes
     * finish the activity. disposeOnDestroy ties the subscription to this activity's lifetime.
     */
    override fun onNameSelected(name: String) {
        viewModel.name = name

        analyticsManager.logEvent("editGoal_nameSelected")
        analyticsManager.logEvent("editGoal_complete")

        isBackBlocked = true
        disposeOnDestroy(
            viewModel.updateGoal(goal)
                .subscribe({
                finish()
            }, {
                finish()
                // The banner is posted 500 ms after finish(). It reads
                // BaseActivity.currentActivity only then, so it targets whichever activity is
                // current at that moment rather than this finishing one.
                Handler().postDelayed(
                        { Alerts.showErrorBanner(BaseActivity.currentActivity) }, 500
                )
            })
        )
    }

    @Deprecated("The new way of handling it sucks, fuck you Google")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands every result to each fragment currently in the nav host. EditGoalNameFragment then
        // matches camera and gallery results by request code.
        navHostFragment?.childFragmentManager?.fragments?.forEach { fragment ->
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
