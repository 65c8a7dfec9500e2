/*
 * Sends user feedback as a Completable that writes several fields under one freshly generated key
 * through the Firebase write repository. The writes run only on subscription, with RxUtils'
 * default schedulers applied.
 */
package com.brarora.androidapp.krush.presentation.main.header

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.usecase.GetUserDataUseCase
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import io.reactivex.Completable
import io.reactivex.Completable.fromAction

class HeaderViewViewModel(private val writeRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
                          private val userDataUseCase: GetUserDataUseCase = GetUserDataUseCase()) : ViewModel() {

    fun sendFeedback(feedback: String): Completable {
        // Puts RxUtils in scope so its defaultSchedulers extension can be called on the
        // Completable.
        return with(RxUtils) {
            fromAction {
                val ksuid = getKsuid()
                // A new key per call keeps separate submissions from overwriting each other, for
                // example feedback/<ksuid>/message.
                val pathBase = "feedback/$ksuid/"
                writeRepo.write(pathBase + "message", feedback)
                writeRepo.write(pathBase + "userData", userDataUseCase.invoke())
                // Read when the action runs, so the recorded activity and fragment are whichever
                // are current at subscription time.
                writeRepo.write(pathBase + "activity", BaseActivity.currentActivity.javaClass.name)
                writeRepo.write(pathBase + "fragment", BaseFragment.currentFragmentName)
            }
                .defaultSchedulers()
        }
    }
}
