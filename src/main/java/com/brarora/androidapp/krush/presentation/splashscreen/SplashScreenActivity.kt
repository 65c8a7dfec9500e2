/*
 * Splash screen that hands its launch intent to a presenter, which later calls one of two view
 * methods; each forwards the extras to its destination through navigateTo.
 */
package com.brarora.androidapp.krush.presentation.splashscreen

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.onboarding.OnboardingActivity
import java.io.Serializable

class SplashScreenActivity : IntroActivity(R.layout.activity_splash_screen), SplashScreenPresenter.View {

    private lateinit var presenter: SplashScreenPresenter

    override fun setup() {
        presenter = SplashScreenPresenter()
        presenter.attach(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions stops a pending timer from navigating after the
        // screen is gone.
        presenter.detach()
    }

    override fun onNavigateToOnboarding(extras: Map<String, Serializable>) = navigateTo(OnboardingActivity::class.java, extras)

    override fun onNavigateToMain(extras: Map<String, Serializable>) = navigateTo(MainActivity::class.java, extras)
}
