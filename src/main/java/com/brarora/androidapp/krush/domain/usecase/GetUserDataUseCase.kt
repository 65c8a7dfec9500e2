/*
 * Builds a UserAnalyticsData snapshot on each call, taking the user id from the repository, the
 * email from the FirebaseAuth current user, and three counters from shared preferences.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.data.repository.DefaultUserRepository
import com.brarora.androidapp.krush.domain.model.UserAnalyticsData
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager
import com.google.firebase.auth.FirebaseAuth

class GetUserDataUseCase(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()
) {
  operator fun invoke() =
      UserAnalyticsData(
          uuid = userRepository.getCurrentUserUuid() ?: "fresh_user",
          appOpenCount = sharedPrefsManager.analytics.getAppOpenCount(),
          emailAddress = FirebaseAuth.getInstance().currentUser?.email.orEmpty(),
          goalCount = sharedPrefsManager.getInt("goalCount"),
          postCount = sharedPrefsManager.getInt("postCount"))

}
