/*
 * Decides where the app goes after the splash delay. attach starts a timer, which is longer before
 * the first recorded app open. When the timer fires on the main thread, the code gathers intent
 * extras plus any dynamic link query parameters, logs an app open and calls the view's onboarding
 * or main callback depending on login state. detach cancels a pending timer.
 */
package com.brarora.androidapp.krush.presentation.splashscreen

import android.content.Intent
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.util.analytics.AppOpenAnalyticsManager
import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager
import com.brarora.androidapp.krush.util.brisk.tools.DynamicLinkManager
import com.brarora.androidapp.krush.util.brisk.tools.extrasToMap
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SplashScreenPresenter(
        private val userRepository: UserRepository = UserRepository.default,
        private val appOpenAnalyticsManager: AppOpenAnalyticsManager = AppOpenAnalyticsManager(),
        private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()
) {

    /**
     * Holds the timer subscription so detach can cancel it; clear, unlike dispose, leaves the
     * container usable for a later attach.
     */
    private val disposable = CompositeDisposable()

    interface View {
        fun onNavigateToOnboarding(extras: Map<String, Serializable>)
        fun onNavigateToMain(extras: Map<String, Serializable>)
    }

    fun attach(view: View, intent: Intent): Disposable {
        val timerDisposable = Completable.timer(getSplashScreenDelay(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    extractExtras(intent) { extras ->
                        appOpenAnalyticsManager.logAppOpen(extras)
                        handleNavigation(view, extras)
                    }
                }
        disposable.add(timerDisposable)
        // The returned Disposable lets a caller cancel this one timer alone.
        return timerDisposable
    }

    fun detach() {
        disposable.clear()
    }

    // The very first launch keeps the splash screen up longer
    private fun getSplashScreenDelay(): Long {
        // An open count of 0 gives 2500 ms; any other count gives 500 ms.
        return if (sharedPrefsManager.analytics.getAppOpenCount() == 0) 2500L else 500L
    }

    private fun handleNavigation(view: View, extras: Map<String, Serializable>) = when {
        !userRepository.isUserLoggedIn() -> view.onNavigateToOnboarding(extras)
        else -> view.onNavigateToMain(extras)
    }

    private fun extractExtras(intent: Intent, onExtrasExtracted: (HashMap<String, Serializable>) -> Unit) {
        val extras = intent.extrasToMap()
        // Extras reach the callback only from inside the parseLink callback. With null link data
        // the intent extras pass on unchanged; otherwise query parameters overwrite intent extras
        // that have the same keys.
        DynamicLinkManager.parseLink(intent) { data ->
            data?.let {
                extras.putAll(DynamicLinkManager.extractQueryParameters(it))
            }
            onExtrasExtracted.invoke(extras)
        }
    }
}
