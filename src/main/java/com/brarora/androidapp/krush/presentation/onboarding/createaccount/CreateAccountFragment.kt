/*
 * Runs the create-account screen. CreateAccountViewModel validates the email, password and
 * confirmation, and on success OnboardingActivity receives the email and password for the handle
 * step. On failure the error message appears in a chip. A keyboard observer shows the login link
 * only while the keyboard is closed.
 */
package com.brarora.androidapp.krush.presentation.onboarding.createaccount

import androidx.lifecycle.ViewModelProvider
import co.bravedor.rkd.KeyboardDetector
import co.bravedor.rkd.KeyboardStatus
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.presentation.onboarding.OnboardingActivity
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import kotlinx.android.synthetic.main.fragment_onboarding_create_account.*

class CreateAccountFragment : BaseFragment(R.layout.fragment_onboarding_create_account) {

    // lateinit and assigned in setup, so reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var viewModel: CreateAccountViewModel

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CreateAccountViewModel::class.java)
    }

    override fun attachObservers() {
        KeyboardDetector(requireActivity())
            .observe()
            .subscribe {
                login.setVisibleIf(it == KeyboardStatus.CLOSED)
            }.disposeOnPause()
    }

    override fun attachListeners() {
        btCreateAccount.setOnClickListener {
            debounce {
                // The fields and button stay disabled while validation runs. doFinally re-enables
                // them after success or error, which also blocks repeated submits.
                val toDisable = listOf(etEmail, etPassword, etConfirmPassword, btCreateAccount)
                toDisable.forEach { it.isEnabled = false }
                viewModel
                    .validateInput(etEmail.text.toString(), etPassword.text.toString(), etConfirmPassword.text.toString())
                    .doFinally { toDisable.forEach { it.isEnabled = true } }
                    .subscribe({
                        (requireActivity() as OnboardingActivity).navigateToHandle(etEmail.text.toString(), etPassword.text.toString())
                    }, {
                        // An error without a message shows no chip.
                        it.message?.let {error ->
                            errorChip.show(error)
                        }
                    }).disposeOnDestroy()
            }
        }
        btLogin.setOnClickListener {
            (requireActivity() as OnboardingActivity).navigateToLogin()
        }
    }
}
