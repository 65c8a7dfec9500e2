/*
 * Shows the onboarding intro screen with remote-config texts, a looping background video and two
 * buttons that pass navigation to the host activity. That activity must implement
 * OnboardingFlowController.
 */
package com.brarora.androidapp.krush.presentation.onboarding

import android.net.Uri
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import kotlinx.android.synthetic.main.fragment_onboarding_intro.*
import video.lib.mishatronic.cropvideoview.ScaleType

class OnboardingIntroFragment : BaseFragment(R.layout.fragment_onboarding_intro) {

    private val remoteConfigManager = RemoteConfigManager.default


    override fun setupViews() {
        addBounce(btNext)

        // Title and subtitle are read from remote config by key, not from the layout.
        title.text = remoteConfigManager.getString("string_onboarding_intro_title")
        subtitle.text = remoteConfigManager.getString("string_onboarding_intro_subtitle")
    }

    override fun attachListeners() {
        btNext.setOnClickListener {
            // The cast throws ClassCastException if the host activity is not an
            // OnboardingFlowController.
            debounce {
                (requireActivity() as OnboardingFlowController).navigateToCreateAccount()
            }
        }
        btHasAccount.setOnClickListener {
            debounce {
                (requireActivity() as OnboardingFlowController).navigateToLogin()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume sets the source again and restarts playback of this package's raw
        // splash_video resource, looping and center-cropped.
        video.let {
            val uri = Uri.parse("android.resource://" + requireActivity().packageName + "/raw/splash_video")
            it.setDataSource(requireContext(), uri)
            it.looping = true
            it.scaleType = ScaleType.CENTER_CROP
            it.play()
        }
    }
}
