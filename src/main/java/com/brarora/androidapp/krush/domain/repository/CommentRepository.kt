/*
 * Declares comment operations beyond BaseRepository. Each one returns a Completable that signals
 * only success or failure, and getDefault supplies a DefaultCommentRepository.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultCommentRepository
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.repository.brisk.BaseRepository
import io.reactivex.Completable

interface CommentRepository : BaseRepository<Comment> {
  companion object {
    /**
     * Each call creates a new DefaultCommentRepository rather than returning a shared one.
     */
    fun getDefault(): CommentRepository = DefaultCommentRepository()
  }

  fun likeComment(parentUuid: String, commentUuid: String, userUuid: String): Completable

  fun unlikeComment(parentUuid: String, commentUuid: String, userUuid: String): Completable

  /**
   * Needs the post uuid as well as the direct parent's uuid to find the comment.
   */
  fun deleteComment(parentPostUuid: String, parentUuid: String, commentUuid: String): Completable

  fun addComment(
    parentPostUuid: String,
    parentCommentUuid: String,
    childCommentUuid: String
  ): Completable

  fun createComment(parentUuid: String, comment: Comment): Completable
}
