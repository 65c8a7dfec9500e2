/*
 * Declares goal storage beyond BaseRepository: reads of a user's goals as a one-off Single or an
 * ongoing Observable, and Completable writes. The writes link posts and comments to a goal, change
 * its status or a description section, and record likes.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultGoalRepository
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompletionStatus
import com.brarora.androidapp.krush.domain.repository.brisk.BaseRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface GoalRepository : BaseRepository<Goal> {
  companion object {
    /**
     * Each read builds a new instance rather than sharing one.
     */
    val default: GoalRepository get() = DefaultGoalRepository()
  }

  /**
   * Gives a single snapshot list, whereas getForUser returns an Observable that can emit more than
   * one list.
   */
  fun getOnceForUser(userUuid: String): Single<List<Goal>>

  fun getForUser(userUuid: String): Observable<List<Goal>>

  fun addPost(goalUuid: String, postUuid: String): Completable

  fun deletePost(goalUuid: String, postUuid: String): Completable

  fun addComment(goalUuid: String, commentUuid: String): Completable

  /**
   * The status is a GoalCompletionStatus, so only values of that type can be passed.
   */
  fun changeStatus(goalUuid: String, completionStatus: GoalCompletionStatus): Completable

  /**
   * The section is chosen by its header string and given the new content.
   */
  fun updateDescriptionSection(goalUuid: String, header: String, content: String): Completable

  fun likeGoal(goalUuid: String, userUuid: String): Completable

  fun unlikeGoal(goalUuid: String, userUuid: String): Completable
}
