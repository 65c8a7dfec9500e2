/*
 * Declares how profiles, posts and comments are reported; each call takes the reporter's uuid and
 * returns a Completable.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultReportRepository
import io.reactivex.Completable

interface ReportRepository {
  companion object {
    val default: ReportRepository get() = DefaultReportRepository()
  }

  fun reportProfile(profileUuid: String, reporterUuid: String): Completable

  fun reportPost(authorUuid: String, postUuid: String, reporterUuid: String): Completable

  /**
   * A comment report needs the author, parent and comment uuids.
   */
  fun reportComment(
    authorUuid: String,
    parentUuid: String,
    commentUuid: String,
    reporterUuid: String
  ): Completable
}
