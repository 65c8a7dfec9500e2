/*
 * Records user reports as server timestamps at paths keyed by the reported item and then by the
 * reporter. Because of this layout, a repeated report by the same reporter overwrites its single
 * entry instead of adding another. Reporting a post or a comment also reports its author's
 * profile.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.repository.ReportRepository
import com.google.firebase.database.ServerValue

import io.reactivex.Completable

class DefaultReportRepository(
    private val writeRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository()
) : ReportRepository {

    override fun reportPost(authorUuid: String, postUuid: String, reporterUuid: String): Completable =
        Completable.fromAction {
            // ServerValue.TIMESTAMP is filled in with the server's time when written. andThen
            // starts the profile report only after this action finishes. The reportProfile call
            // here only builds a deferred Completable.
            writeRepo.write("reports/posts/$postUuid/$reporterUuid", ServerValue.TIMESTAMP)
        }.andThen(reportProfile(authorUuid, reporterUuid))

    override fun reportComment(authorUuid: String, parentUuid: String, commentUuid: String, reporterUuid: String): Completable =
        Completable.fromAction {
            // Comments are keyed by parent and then comment uuid, so the same comment uuid under
            // different parents is counted separately.
            writeRepo.write("reports/comments/$parentUuid/$commentUuid/$reporterUuid", ServerValue.TIMESTAMP)
        }.andThen(reportProfile(authorUuid, reporterUuid))

    override fun reportProfile(profileUuid: String, reporterUuid: String): Completable =
        Completable.fromAction {
            writeRepo.write("reports/users/$profileUuid/$reporterUuid", ServerValue.TIMESTAMP)
        }

}
