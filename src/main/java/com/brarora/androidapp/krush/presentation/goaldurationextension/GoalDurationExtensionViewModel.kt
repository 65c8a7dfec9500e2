/*
 * Records one extension per call under a fresh KSUID key beneath the goal's durationExtensions
 * path, storing the Joda Period as its ISO-8601 text, such as "P1M" for one month.
 */
package com.brarora.androidapp.krush.presentation.goaldurationextension

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import org.joda.time.Period

class GoalDurationExtensionViewModel(
    private val simpleWriteRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository()
) : ViewModel() {

    fun addExtension(goalUuid: String, period: Period) {
        simpleWriteRepo.write("goals/${goalUuid}/durationExtensions/${getKsuid()}", period.toString())
    }

}
