/*
 * Hosts the onboarding screens in a NavHostFragment and implements OnboardingFlowController so its
 * fragments can move between intro, login, account creation, handle and forgot-password
 * destinations. setup must run before any other callback, since it assigns the lateinit viewModel
 * and navController. navigateToHandle stores email and password in the activity-scoped view model,
 * and onHandlePicked later adds the handle and runs account creation. A canGoBack flag, switched
 * by blockBack and unblockBack, decides whether onBackPressed does anything.
 */
package com.brarora.androidapp.krush.presentation.onboarding

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts

class OnboardingActivity : KrushActivity(R.layout.activity_onboarding), OnboardingFlowController {

    private lateinit var viewModel: OnboardingActivityViewModel

    private lateinit var navController: NavController

    /**
     * Shared by the navigate calls here: launchSingleTop avoids a second copy when the destination
     * is already on top, and every transition fades.
     */
    private val navOptions = navOptions {
        launchSingleTop = true
        anim {
            enter = R.anim.fade_in
            exit = R.anim.fade_out
            popEnter = R.anim.fade_in
            popExit = R.anim.fade_out
        }
    }

    override fun setup() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Scoping to the activity keeps the userCreationMetaData filled by navigateToHandle alive
        // until onHandlePicked runs from a later fragment.
        viewModel = ViewModelProvider(this).get(OnboardingActivityViewModel::class.java)

        // The cast throws if the content container does not hold a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment
        navController = navHostFragment.navController
    }

    override fun navigateToHandle(email: String, password: String) {
        viewModel.userCreationMetaData.email = email
        viewModel.userCreationMetaData.password = password
        navController.navigate(R.id.onboardingHandleFragment, null, navOptions)
    }

    override fun navigateToCreateAccount() {
        // Popping to the intro (false keeps the intro itself) makes create-account and login
        // replace each other instead of stacking.
        navController.popBackStack(R.id.onboardingIntroFragment, false)
        navController.navigate(R.id.createAccountFragment, null, navOptions)
    }

    override fun navigateToLogin() {
        navController.popBackStack(R.id.onboardingIntroFragment, false)
        navController.navigate(R.id.onboardingLoginFragment, null, navOptions)
    }

    override fun onHandlePicked(handle: String) {
        // Back stays blocked while the account is created; only the error callback unblocks it.
        blockBack()
        viewModel.userCreationMetaData.handle = handle
        disposeOnDestroy(viewModel.createUserAndLogin().subscribe({
            loginSuccess()
        }, {
            unblockBack()
            // The handle screen's spinner and Next button come back, so the user can try again.
            findViewById<View>(R.id.loading)?.visibility = View.GONE
            findViewById<View>(R.id.btNext)?.isEnabled = true
            Alerts.showErrorBanner(this)
        }))
    }

    override fun navigateToForgotPassword() {
        navController.navigate(R.id.forgotPasswordFragment, null, navOptions)
    }

    override fun onForgotPasswordEmailSent() {
        unblockBack()
        Alerts.showErrorBanner(
            activity = this,
            title = getString(R.string.reset_password_alert_title),
            subTitle = getString(R.string.reset_password_alert_subtitle)
        )
        // Drops everything above the intro, so after the banner the user is back on the intro
        // screen.
        navController.popBackStack(R.id.onboardingIntroFragment, false)
    }

    override fun loginSuccess() {
        startActivity(MainActivity.newInstance())
    }

    /**
     * While canGoBack is false, the press is ignored completely: no fragment is popped and the
     * activity stays.
     */
    override fun onBackPressed() {
        if (canGoBack) {
            super.onBackPressed()
        }
    }

    private var canGoBack: Boolean = true

    override fun blockBack() {
        canGoBack = false
    }

    override fun unblockBack() {
        canGoBack = true
    }

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK starts this activity as the root of a fresh task, clearing the
         * activities already in it.
         */
        fun newInstance(context: Context = BaseApplication.appContext)
                = Intent(context, OnboardingActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

}
