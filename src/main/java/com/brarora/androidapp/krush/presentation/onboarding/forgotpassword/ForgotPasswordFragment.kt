/*
 * A screen where the user enters an email to get a password-reset message. A text watcher enables
 * the reset button only while the ViewModel accepts the email. Pressing the button blocks back
 * navigation on the hosting OnboardingActivity, shows a loader and subscribes to the reset call.
 * On success control passes to the activity. On failure the loader is hidden, back navigation is
 * restored and an error banner is shown.
 */
package com.brarora.androidapp.krush.presentation.onboarding.forgotpassword

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.presentation.onboarding.OnboardingActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import kotlinx.android.synthetic.main.fragment_forgot_password.*

class ForgotPasswordFragment : BaseFragment(R.layout.fragment_forgot_password) {

    lateinit var viewModel: ForgotPasswordViewModel

    override fun setup() {
        viewModel = ViewModelProvider(
            this
        ).get(ForgotPasswordViewModel::class.java)
    }

    override fun attachListeners() {
        etEmail.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // This is re-evaluated after every edit, so the button disables as soon as the
                // text stops being a valid email.
                btResetPassword.isEnabled = viewModel.isValidEmail(p0.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        btResetPassword.setOnClickListener {
            debounce {
                (requireActivity() as OnboardingActivity).blockBack()
                loading.visibility = View.VISIBLE
                viewModel.resetPassword(etEmail.text.toString())
                    .subscribe({
                        (requireActivity() as OnboardingActivity).onForgotPasswordEmailSent()
                    }, {
                        loading.visibility = View.GONE
                        (requireActivity() as OnboardingActivity).unblockBack()
                        Alerts.showErrorBanner(requireActivity())
                    })
                    .also {
                        disposeOnDestroy(it)
                    }

            }
        }
    }
}
