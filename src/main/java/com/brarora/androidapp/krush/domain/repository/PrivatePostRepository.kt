/*
 * Mirrors the PostRepository reads and edits for private posts, but each feed, goal and edit call
 * also takes a user uuid. Inserting goes through insertForUser.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultPrivatePostRepository
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader
import com.brarora.androidapp.krush.domain.repository.brisk.BaseRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface PrivatePostRepository : BaseRepository<Post> {
  companion object {
    val default: PrivatePostRepository get() = DefaultPrivatePostRepository()
  }

  /**
   * The owner is given as a uuid separate from the post.
   */
  fun insertForUser(userUuid: String, post: Post): Completable

  fun getPostsAfterTime(userUuid: String, millis: Long): Single<List<Post>>

  fun getLatestPosts(userUuid: String, takeCount: Int): Single<List<Post>>

  fun getOnceForUser(userUuid: String): Single<List<Post>>

  fun getForUser(userUuid: String): Observable<List<Post>>

  /**
   * Needs both the user and the goal uuid, while the public version needs only the goal.
   */
  fun getOnceForGoal(userUuid: String, goalUuid: String): Single<List<Post>>

  fun getForGoal(userUuid: String, goalUuid: String): Observable<List<Post>>

  /**
   * Here the user parameter is named authorUuid, while the other calls name it userUuid.
   */
  fun addAnswer(
    authorUuid: String,
    postUuid: String,
    header: PostQuestionHeader,
    content: String
  ): Completable

  fun editContent(userUuid: String, postUuid: String, newContent: String): Completable

  /**
   * Takes the wanted star state, so one call both sets and clears it.
   */
  fun setIsStarred(userUuid: String, postUuid: String, isStarred: Boolean): Completable
}
