/*
 * Declares public post storage beyond BaseRepository. It covers comment links, reads by time and
 * by count, and per-user and per-goal reads in both Single and Observable forms. It also has
 * Completable edits for likes, stars, answers and content.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultPostRepository
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader
import com.brarora.androidapp.krush.domain.repository.brisk.BaseRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface PostRepository : BaseRepository<Post> {
  companion object {
    /**
     * Each read builds a new instance rather than sharing one.
     */
    val default: PostRepository get() = DefaultPostRepository()
  }

  fun addComment(postUuid: String, commentUuid: String): Completable

  fun removeComment(postUuid: String, commentUuid: String): Completable

  /**
   * millis is a time in milliseconds; the Single emits one list of posts.
   */
  fun getPostsAfterTime(millis: Long): Single<List<Post>>

  /**
   * takeCount limits how many posts come back in the single list.
   */
  fun getLatestPosts(takeCount: Int): Single<List<Post>>

  fun getOnceForUser(userUuid: String): Single<List<Post>>

  fun getForUser(userUuid: String): Observable<List<Post>>

  fun getOnceForGoal(goalUuid: String): Single<List<Post>>

  fun getForGoal(goalUuid: String): Observable<List<Post>>

  /**
   * Likes need the acting user's uuid, while setIsStarred below takes none.
   */
  fun likePost(postUuid: String, userUuid: String): Completable

  fun unlikePost(postUuid: String, userUuid: String): Completable

  /**
   * Takes the wanted state directly, so one call both stars and unstars.
   */
  fun setIsStarred(postUuid: String, isStarred: Boolean): Completable

  /**
   * An answer is tied to a PostQuestionHeader and carries its text as a plain string.
   */
  fun addAnswer(
    postUuid: String,
    header: PostQuestionHeader,
    content: String
  ): Completable

  fun editContent(postUuid: String, newContent: String): Completable
}
