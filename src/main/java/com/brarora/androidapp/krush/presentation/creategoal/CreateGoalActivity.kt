/*
 * Runs a multi-step goal-creation flow inside a navigation host. Each step fragment reports its
 * choice back through CreateGoalController. The activity stores every choice in a
 * CreateGoalViewModel and moves forward from name to duration to visibility using shared fade
 * navigation options. Choosing visibility starts goal creation and blocks the back button until
 * that stream ends. The activity finishes on success or shows an error banner on failure, and
 * analytics events mark the start, each step and completion.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import java.io.File

class CreateGoalActivity : KrushActivity(R.layout.activity_create_goal), CreateGoalController {
    private lateinit var viewModel : CreateGoalViewModel
    private lateinit var navController: NavController
    /**
     * True only while the create request started in onVisibilitySelected is running; onBackPressed
     * reads it to ignore back presses meanwhile.
     */
    private var isCreatingGoal = false
    private val analyticsManager = AnalyticsManager.default

    companion object {
        const val GoalPicturesFolderName = "Goal Pictures"
        private const val EXTRA_CATEGORY = "category"

        /**
         * Builds the intent that setup expects; the category is read back there with
         * getSerializableExtra.
         */
        fun newInstance(category: Category, context: Context = BaseApplication.appContext): Intent {
            val intent = Intent(context, CreateGoalActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, category)
            return intent
        }

        const val PHOTO_REQUEST_CODE = 1011
    }

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CreateGoalViewModel::class.java)
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment
        navController = navHostFragment.navController
        // A missing extra makes this cast throw, because null cannot be cast to the non-null
        // Category type.
        val category = intent.getSerializableExtra(EXTRA_CATEGORY) as Category
        viewModel.category = category
        analyticsManager.logEvent("createGoal_start")
    }

    override fun onBackPressed() {
        if (!isCreatingGoal) super.onBackPressed()
    }

    //region CreateGoalController
    override val category: Category
        get() = viewModel.category

    override val goalName: String
        get() = viewModel.name

    override fun onNameSelected(name: String) {
        viewModel.name = name
        analyticsManager.logEvent("createGoal_nameSelected")
        navController.navigate(R.id.createGoalDurationFragment, null, navOptions)
    }

    override fun onImageSet(imageFile: File) {
        viewModel.imageFile = imageFile
    }

    override fun onDurationSelected(goalDuration: GoalDuration) {
        viewModel.goalDuration = goalDuration
        analyticsManager.logEvent("createGoal_durationSelected")
        navController.navigate(R.id.createGoalVisibilityFragment, null, navOptions)
    }

    override fun onVisibilitySelected(visibility: Visibility) {
        viewModel.visibility = visibility
        // Set before subscribing so back is blocked for the whole request; doOnTerminate clears it
        // on both success and error, so after a failure the user stays on this step and can try
        // again.
        isCreatingGoal = true
        analyticsManager.logEvent("createGoal_visibilitySelected")
        val disposable = viewModel.createGoal()
            .doOnTerminate { isCreatingGoal = false }
            .subscribe(
                {
                    analyticsManager.logEvent("createGoal_complete")
                    finish()
                },
                {
                    Alerts.showErrorBanner(this)
                }
            )
        disposeOnDestroy(disposable)
    }

    /**
     * Shared by both forward navigations: single-top avoids stacking a second copy of a
     * destination already on top, and the fades apply both when moving forward and when popping
     * back.
     */
    private val navOptions = NavOptions.Builder()
        .setLaunchSingleTop(true)
        .setEnterAnim(R.anim.fade_in)
        .setExitAnim(R.anim.fade_out)
        .setPopEnterAnim(R.anim.fade_in)
        .setPopExitAnim(R.anim.fade_out)
        .build()

    //endregion

    private val navHostFragment: NavHostFragment? by lazy {
        supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment?
    }

    //region Photo Taking
    // Passes activity results on to the child fragments of the nav host
    @Deprecated(
        message = "The new way of handling it sucks, fuck you Google"
    )
    /**
     * Every child fragment of the nav host receives every result, not just the one that started
     * the request, so each fragment has to filter by request code itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        navHostFragment?.childFragmentManager?.fragments?.forEach {
            it?.onActivityResult(requestCode, resultCode, data)
        }
    }
    //endregion
}
