/*
 * Lets the user choose a handle. Next is enabled only while the text passes the length check. A
 * click runs length, first-character and pattern checks in that order and shows only the first
 * failure. A handle that passes is queried for availability, and a free one goes to the hosting
 * OnboardingActivity's onHandlePicked, which creates the account. setup must assign viewModel
 * before the listeners use it.
 */
package com.brarora.androidapp.krush.presentation.onboarding

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.hideKeyboard
import kotlinx.android.synthetic.main.fragment_onboarding_handle.view.*

class OnboardingHandleFragment : BaseFragment(R.layout.fragment_onboarding_handle) {

    // Scoped to this fragment, separate from the activity's view model that holds the sign-up
    // details.
    lateinit var viewModel: OnboardingHandleViewModel

    override fun setup() {
        viewModel = ViewModelProvider(this).get(OnboardingHandleViewModel::class.java)
    }

    override fun attachListeners() {
        requireView().etHandle.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only length gates the button while typing; the character rules are checked on
                // click.
                requireView().btNext.isEnabled = viewModel.validateLength(s.toString())
            }

        })

        requireView().btNext.setOnClickListener {
            debounce {
                hideKeyboard()
                val text = requireView().etHandle.text.toString()
                val isLengthValid = viewModel.validateLength(text)
                // All three checks run locally before any query, so a handle that breaks a rule
                // never reaches the availability lookup.
                if (!isLengthValid) {
                    requireView().errorChip.show(BaseApplication.getString(R.string.error_handle_length))
                    return@debounce
                }

                val doesFirstCharacterMeetRequirements = viewModel.validateFirstCharacter(text)

                if (!doesFirstCharacterMeetRequirements) {
                    requireView().errorChip.show(BaseApplication.getString(R.string.error_handle_first_character))
                    return@debounce
                }

                val doesTextMeetRequirements = viewModel.validateText(text)

                if (!doesTextMeetRequirements) {
                    requireView().errorChip.show(BaseApplication.getString(R.string.error_handle_invalid))
                    return@debounce
                }

                // While the availability query runs, the spinner is shown and the button is
                // disabled. Both are restored if the query errors or the handle is taken.
                disposeOnDestroy(viewModel
                        .isHandleAvailable(text)
                        .doOnSubscribe {
                            requireView().loading.visibility = View.VISIBLE
                            requireView().btNext.isEnabled = false
                        }
                        .doOnError {
                            requireView().btNext.isEnabled = true
                            requireView().loading.visibility = View.GONE
                        }
                        .subscribe({ isAvailable ->
                            if (isAvailable) {
                                (requireActivity() as OnboardingActivity).onHandlePicked(text)
                            } else {
                                // A taken handle restores the controls so the user can edit and
                                // try again.
                                requireView().btNext.isEnabled = true
                                requireView().loading.visibility = View.GONE
                                requireView().errorChip.show(BaseApplication.getString(R.string.error_handle_taken))
                            }
                        }, {
                            // Runs after doOnError has already restored the button and spinner.
                            Alerts.showErrorBanner(requireActivity())
                        }))
            }
        }
    }

    override fun setupViews() {
        // Rejects typed or pasted input that is not only letters, digits and underscores
        requireView().etHandle.filters = requireView().etHandle.filters.plus(InputFilter { source, _, _, _, _, _ ->
            if (source.matches(Regex("[a-zA-Z0-9_]+"))) {
                source
            } else {
                ""
            }
        })
    }
}
