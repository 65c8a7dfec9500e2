/*
 * Runs the login screen: it gets a view model, validates the email and password as the user types,
 * and starts a login request when the button is pressed. While the keyboard is open, a
 * keyboard-status subscription hides the create-account area. A login click locks the form and
 * blocks back navigation. On an error the form is restored and a message is shown in the error
 * chip. On success, control passes to the host activity's loginSuccess. The host activity must
 * implement OnboardingFlowController, or every cast to it throws ClassCastException.
 */
package com.brarora.androidapp.krush.presentation.onboarding.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import co.bravedor.rkd.KeyboardDetector
import co.bravedor.rkd.KeyboardStatus
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.presentation.onboarding.OnboardingFlowController
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import kotlinx.android.synthetic.main.fragment_onboarding_login.view.*

class OnboardingLoginFragment : BaseFragment(R.layout.fragment_onboarding_login) {

    // Assigned in setup; validateFields and the login click read it, so setup must run before
    // either one, or an UninitializedPropertyAccessException is thrown.
    lateinit var viewModel: OnboardingLoginViewModel

    override fun setup() {
        // Scoping the provider to this fragment means the same view model instance is returned
        // while the fragment's store lives.
        viewModel = ViewModelProvider(this).get(OnboardingLoginViewModel::class.java)
    }

    override fun attachObservers() {
        // The create-account area is visible only when the status is CLOSED, so it hides while the
        // keyboard is open.
        val d = KeyboardDetector(requireActivity()).observe()
            .subscribe {
                view!!.createAccount.setVisibleIf(it == KeyboardStatus.CLOSED)
            }
        disposeOnPause(d)
    }

    override fun attachListeners() {
        // Fields textwatchers
        listOf(view!!.etEmail, view!!.etPassword).forEach { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                // Either field changing re-runs validation of both, so the button state always
                // reflects the current pair.
                override fun afterTextChanged(s: Editable?) = validateFields()
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        view!!.btForgotPassword.setOnClickListener {
            debounce {
                (requireActivity() as OnboardingFlowController).navigateToForgotPassword()
            }
        }

        view!!.btCreateAccount.setOnClickListener {
            debounce {
                (requireActivity() as OnboardingFlowController).navigateToCreateAccount()
            }
        }

        view!!.btLogin.setOnClickListener {
            debounce {
                // Loading is shown, back is blocked and the inputs are disabled before the
                // request, so the credentials cannot be edited or resubmitted while it runs.
                view!!.loading.visibility = View.VISIBLE
                (requireActivity() as OnboardingFlowController).blockBack()

                listOf(
                    view!!.etEmail,
                    view!!.etPassword,
                    view!!.btLogin
                ).forEach { it.isEnabled = false }

                // doOnError runs before the subscribe error handler and undoes the locking. The
                // success path leaves the form locked for loginSuccess to take over.
                val d = viewModel.login(
                    view!!.etEmail.text.toString(),
                    view!!.etPassword.text.toString()
                )
                    .doOnError {
                        listOf(
                            view!!.etEmail,
                            view!!.etPassword,
                            view!!.btLogin
                        ).forEach { it.isEnabled = true }
                        (requireActivity() as OnboardingFlowController).unblockBack()
                        view!!.loading.visibility = View.GONE
                    }.subscribe(
                        { (requireActivity() as OnboardingFlowController).loginSuccess() },
                        {
                            // Invalid-user and invalid-credentials errors share one
                            // wrong-credentials message. Any other error, including the view
                            // model's invalid-email and no-network errors, shows its
                            // localizedMessage, or nothing when that is null.
                            when (it) {
                                is FirebaseAuthInvalidUserException ->
                                    view!!.errorChip.show(getString(R.string.error_wrong_credentials))
                                is FirebaseAuthInvalidCredentialsException ->
                                    view!!.errorChip.show(getString(R.string.error_wrong_credentials))
                                else -> it.localizedMessage?.run { view!!.errorChip.show(this) }
                            }
                        }
                    )
                disposeOnDestroy(d)
            }
        }
    }

    // For example, a well-formed email with a password rejected by ValidatePasswordUseCase leaves
    // btLogin disabled.
    private fun validateFields() {
        view!!.btLogin.isEnabled = viewModel.validateCredentials(
            view!!.etEmail.text.toString(),
            view!!.etPassword.text.toString()
        )
    }
}
