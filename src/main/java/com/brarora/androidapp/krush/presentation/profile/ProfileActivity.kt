/*
 * Hosts a user's profile screen. newInstance puts the profile uuid into an Intent extra, and
 * getProfileUuid reads it back for anything that depends on ProfileNavigationManager.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.content.Context
import android.content.Intent

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication

class ProfileActivity : KrushActivity(R.layout.activity_profile), ProfileNavigationManager {
    companion object {
        private const val USER_EXTRA = "user"

        fun newInstance(
                userUuid: String,
                context: Context = BaseApplication.appContext
        ): Intent = Intent(context, ProfileActivity::class.java).apply { putExtra(USER_EXTRA, userUuid) }
    }

    /**
     * This throws if the activity was started without the extra, so launch it only through
     * newInstance.
     */
    override fun getProfileUuid(): String = intent.getStringExtra(USER_EXTRA)!!
}
