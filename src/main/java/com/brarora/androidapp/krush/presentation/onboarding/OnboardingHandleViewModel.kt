/*
 * Checks a proposed handle against length, first-character and character-set rules, and asks the
 * handle repository whether it is free, logging one analytics event for a taken or a free outcome.
 */
package com.brarora.androidapp.krush.presentation.onboarding

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.data.repository.HandleRepository
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import io.reactivex.Single
import java.util.NoSuchElementException

class OnboardingHandleViewModel(
    private val handleRepository: HandleRepository = HandleRepository(),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : ViewModel() {

    fun validateLength(input: String): Boolean {
        return input.length in 6..32
    }

    fun validateFirstCharacter(input: String): Boolean {
        // Expects a non-empty input because it reads the character at index 0.
        return input[0].isLetter()
    }

    fun validateText(input: String): Boolean {
        // One letter, then 5 to 33 letters, digits or underscores, so 6 to 34 characters in all;
        // "a_b" fails as too short.
        val regex = "^[a-zA-Z][a-zA-Z0-9_]{5,33}$".toRegex()
        return regex.matches(input)
    }

    fun isHandleAvailable(input: String): Single<Boolean> {
        return RxUtils.defaultSchedulers(
            handleRepository.getOnce(input)
                .flatMap {
                    analyticsManager.logEvent("createAccount_handle_taken")
                    Single.just(false)
                }
                .onErrorResumeNext {
                    // No stored entry for the handle means it is still free
                    when (it) {
                        is NoSuchElementException -> {
                            analyticsManager.logEvent("createAccount_handle_selected")
                            Single.just(true)
                        }
                        else -> Single.error(it)
                    }
                }
        )
    }

}
