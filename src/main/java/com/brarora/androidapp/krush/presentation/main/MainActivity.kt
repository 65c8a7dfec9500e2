/*
 * Hosts the app's main screen, where a bottom navigation bar drives a NavController inside the
 * `R.id.content` nav host to switch between the explore, today, calendar and profile destinations,
 * keeping the bar selection and header text in step. `setup` runs first: it stores the static
 * instance, gets `MainViewModel` and the controller, opens the today tab unless a forced update is
 * required, and then acts on app-open extras. `attachObservers` connects the notification badge,
 * the current-user preview cache and network connectivity to their views. Opening a profile can
 * cross activities: `openProfile` either switches tabs here, brings this activity to the front and
 * leaves `shouldNavigateToProfile` for `onResume` to act on, or starts `ProfileActivity` for
 * another user.
 */
package com.brarora.androidapp.krush.presentation.main

import android.content.Intent
import android.net.NetworkInfo
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.LoadingView
import com.brarora.androidapp.krush.presentation.brisk.view.NoDataView
import com.brarora.androidapp.krush.presentation.calendar.CalendarFragment
import com.brarora.androidapp.krush.presentation.explore.ExploreFragment
import com.brarora.androidapp.krush.presentation.main.NavigationBarView.NavigationBarListener
import com.brarora.androidapp.krush.presentation.main.NavigationBarView.SelectedButton
import com.brarora.androidapp.krush.presentation.main.header.HeaderView
import com.brarora.androidapp.krush.presentation.notifications.NotificationActivity
import com.brarora.androidapp.krush.presentation.profile.ProfileActivity
import com.brarora.androidapp.krush.presentation.profile.ProfileFragment
import com.brarora.androidapp.krush.presentation.profile.ProfileNavigationManager
import com.brarora.androidapp.krush.presentation.today.TodayFragment
import com.brarora.androidapp.krush.util.brisk.global.AppOpenExtras
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.doOnce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import com.brarora.androidapp.krush.util.cache.CurrentUserPreviewCache
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import java.io.Serializable

class MainActivity : KrushActivity(R.layout.activity_main),
        NavigationBarListener,
        ProfileNavigationManager {

    companion object {
        /**
         * Assigned in `setup`, so calling `getInstance` before any MainActivity has run `setup`
         * throws `UninitializedPropertyAccessException`.
         */
        lateinit private var instance: MainActivity

        fun newInstance(): Intent {
            val launchIntent = Intent(BaseApplication.appContext, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the existing task, so the launched
            // MainActivity becomes the only activity in it.
            launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return launchIntent
        }

        fun getInstance(): MainActivity {
            return instance
        }
    }

    private val currentUserPreviewCache = CurrentUserPreviewCache()
    /**
     * Shared by all four tab navigations. Single-top stops a repeated tap on the current
     * destination from stacking a second copy, and the fade animations cover both forward and pop
     * transitions.
     */
    private val navOptions = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setEnterAnim(R.anim.fade_in)
            .setExitAnim(R.anim.fade_out)
            .setPopEnterAnim(R.anim.fade_in)
            .setPopExitAnim(R.anim.fade_out)
            .build()
    private lateinit var navController: NavController
    internal lateinit var viewModel: MainViewModel
    /**
     * Set by `openProfile` when another activity is in front, then read and cleared in `onResume`.
     */
    internal var shouldNavigateToProfile = false

    override fun setup() {
        instance = this
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Get the navigation controller from the nav host fragment
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment
        navController = navHostFragment.navController

        // When a forced update is required, no destination is navigated to here, and `setupViews`
        // shows the ForceUpdateView based on the same check.
        if (!viewModel.needsForceUpdate()) {
            onTodayClicked()
        }

        handleAppOpenExtras()

        // Guarded by `doOnce` under this key rather than running on every `setup`.
        doOnce("cache-user-default-categories") {
            viewModel.cacheDefaultInterests()
        }
    }

    override fun setupViews() {
        findViewById<ForceUpdateView>(R.id.forceUpdate).setVisibleIf(viewModel.needsForceUpdate())
    }

    override fun onResume() {
        super.onResume()
        if (shouldNavigateToProfile) {
            if (findViewById<NavigationBarView>(R.id.navigationBar).selection
                            != SelectedButton.PROFILE) {
                onProfileClick()
            }
            // Cleared even when the profile tab was already selected, so a later resume does not
            // navigate again.
            shouldNavigateToProfile = false
        }

    }

    override fun attachListeners() {
        super.attachListeners()
        // This activity receives both the single-tap tab callbacks and `onButtonDoubleTab` from
        // the bar.
        findViewById<NavigationBarView>(R.id.navigationBar).setClickListener(this)
    }

    override fun attachObservers() {
        super.attachObservers()
        // Errors are swallowed by the empty consumer. Because this subscription is disposed on
        // pause, the badge updates only while the activity is in the foreground.
        viewModel.getHasNewNotifications().subscribe(
                {
                    findViewById<HeaderView>(R.id.header).setHasNewNotifications(it)
                },
                {}
        ).disposeOnPause()
        viewModel.getCurrentUser().subscribe(
                {
                    // Cleared first, so the cache holds only the latest current user, keyed by
                    // uuid, before it is persisted. This subscription lives until destroy, so it
                    // keeps updating while the activity is paused.
                    with (currentUserPreviewCache) {
                        clear()
                        set(it.uuid, it.toUserPreview())
                        saveLocal()
                    }
                },
                {}
        ).disposeOnDestroy()
        ReactiveNetwork.observeNetworkConnectivity(this)
                .defaultSchedulers()
                .subscribe {
                    // Shown only for DISCONNECTED. Any other state, such as CONNECTING, hides the
                    // view.
                    findViewById<NoDataView>(R.id.noInternet)
                            .setVisibleIf(it.state() == NetworkInfo.State.DISCONNECTED)
                }.disposeOnPause()
    }

    override fun onExploreClicked() {
        findViewById<NavigationBarView>(R.id.navigationBar).selectButton(SelectedButton.EXPLORE)
        findViewById<HeaderView>(R.id.header).setText(BaseApplication.getString(R.string.explore))
        navController.navigate(R.id.exploreFragment, null, navOptions)
    }

    /**
     * Each tab handler follows the same order: mark the bar button, set the header title, then
     * navigate with the shared `navOptions`.
     */
    override fun onTodayClicked() {
        findViewById<NavigationBarView>(R.id.navigationBar).selectButton(SelectedButton.TODAY)
        findViewById<HeaderView>(R.id.header).setText(BaseApplication.getString(R.string.today))
        navController.navigate(R.id.todayFragment, null, navOptions)
    }

    override fun onCalendarClick() {
        findViewById<NavigationBarView>(R.id.navigationBar).selectButton(SelectedButton.CALENDAR)
        findViewById<HeaderView>(R.id.header).setText(BaseApplication.getString(R.string.calendar))
        navController.navigate(R.id.calendarFragment, null, navOptions)
    }

    override fun onProfileClick() {
        findViewById<NavigationBarView>(R.id.navigationBar).selectButton(SelectedButton.PROFILE)
        findViewById<HeaderView>(R.id.header).setText(BaseApplication.getString(R.string.profile))
        navController.navigate(R.id.profileFragment, null, navOptions)
    }

    /**
     * The first child of the nav host's fragment manager is taken as the displayed screen. The
     * `as?` casts turn the action into a no-op when that fragment does not match the tapped
     * button, e.g. a CalendarFragment on screen while TODAY is reported.
     */
    override fun onButtonDoubleTab(selectedButton: NavigationBarView.SelectedButton) {
        debounce {
            val navFragment = supportFragmentManager
                    .findFragmentById(R.id.content)
            val currentFragment = navFragment?.childFragmentManager?.fragments?.get(0)

            when (selectedButton) {
                SelectedButton.EXPLORE -> (currentFragment as? ExploreFragment)?.refresh()
                SelectedButton.TODAY -> (currentFragment as? TodayFragment)?.scrollToTop()
                SelectedButton.CALENDAR -> (currentFragment as? CalendarFragment)?.scrollToToday()
                SelectedButton.PROFILE -> (currentFragment as? ProfileFragment)?.scrollToTop()
                else -> {}
            }
        }
    }

    override fun onBackPressed() {
        // Do not allow the back button to do anything
    }

    /**
     * Profile screens hosted here always resolve to the signed-in user's uuid.
     */
    override fun getProfileUuid(): String = viewModel.getCurrentUserUuid()

    /**
     * Sets the loading screen visibility.
     */
    fun setLoading(isLoading: Boolean) {
        findViewById<LoadingView>(R.id.mainLoading).setVisibleIf(isLoading)
    }

    /**
     * Opens the profile of the given [profileUuid]
     */
    fun openProfile(profileUuid: String) {
        // There are three cases: the own uuid while this activity is current switches to the
        // profile tab; the own uuid while another activity is current reorders this one to the
        // front; any other uuid opens ProfileActivity.
        debounce {
            if (profileUuid == viewModel.getCurrentUserUuid()) {
                // This checks the globally current activity instead of `this`, because the method
                // can be reached through `getInstance` while another activity is on screen.
                if (BaseActivity.currentActivity is MainActivity) {
                    if (findViewById<NavigationBarView>(R.id.navigationBar).selection
                                    != SelectedButton.PROFILE) {
                        onProfileClick()
                    }
                } else {
                    // REORDER_TO_FRONT brings the existing MainActivity instance to the top, so
                    // the tab switch is deferred to its `onResume` through
                    // `shouldNavigateToProfile`.
                    startActivity(Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    })
                    shouldNavigateToProfile = true
                }
            } else {
                startActivity(ProfileActivity.newInstance(profileUuid))
            }
        }
    }

    private fun handleAppOpenExtras() {
        // The extras are read even when a forced update blocks the navigation below.
        val extras = AppOpenExtras.pop()

        if (!viewModel.needsForceUpdate()) {
            handleDestinationNavigation(extras)
        }
    }

    private fun handleDestinationNavigation(extras: Map<String, Serializable>) {
        // Only the presence of the "destination" key matters. Its value is ignored, and the
        // notification screen is opened for any value.
        extras["destination"]?.let {
            startActivity(NotificationActivity.newInstance())
        }
    }

}
