/*
 * Writes comments, replies and likes through the base class's database reference and mapper, set
 * up here with the node name "comments" and a CommentDTOMapper. Every method wraps its writes in
 * Completable.fromAction. Nothing is written until subscription, and each new subscription repeats
 * the writes.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseRepository
import com.brarora.androidapp.krush.data.repository.dto.CommentDTO
import com.brarora.androidapp.krush.data.repository.mapper.CommentDTOMapper
import com.brarora.androidapp.krush.data.repository.mapper.UserPreviewMapper
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.repository.CommentRepository
import com.google.firebase.database.ServerValue
import io.reactivex.Completable

/**
 * Implementation of the [CommentRepository] interface. Functionality is provided by the base class
 * provided by brisk.
 */
class DefaultCommentRepository (
        private val userPreviewMapper : UserPreviewMapper = UserPreviewMapper()
) : FirebaseRepository<CommentDTO, Comment>("comments", CommentDTOMapper()), CommentRepository {

    /**
     * Writes the whole DTO first and only then the createdAt placeholder, which the server
     * replaces with its own millisecond time. In the reverse order the full setValue would wipe
     * createdAt. The returned Tasks are not awaited, so completion means the writes were issued,
     * not confirmed.
     */
    override fun createComment(parentUuid: String, comment: Comment): Completable {
        return Completable.fromAction {
            database.child(parentUuid).child(comment.uuid).setValue(mapper.toDTO(comment))
            database.child(parentUuid).child(comment.uuid).child("createdAt").setValue(ServerValue.TIMESTAMP)
        }
    }


    /**
     * Example: a reply R under comment C on post P is deleted with deleteComment(P, C, R), which
     * clears C/R and the link at P/C/comments/R. For a top-level comment, parentUuid equals
     * parentPostUuid, so only the first delete runs.
     */
    override fun deleteComment(parentPostUuid: String, parentUuid: String, commentUuid: String): Completable {
        return Completable.fromAction {
            database.child(parentUuid).child(commentUuid).setValue(null)
            if(parentUuid != parentPostUuid){
                database.child(parentPostUuid).child(parentUuid).child("comments").child(commentUuid).setValue(null)
            }
        }
    }

    /**
     * The stored value is the preview from UserPreview.currentUser(), whatever userUuid is passed
     * as the key; unlikeComment removes that same key.
     */
    override fun likeComment(parentUuid: String, commentUuid: String, userUuid: String): Completable {
        return Completable.fromAction {
            database.child(parentUuid).child(commentUuid).child("likes").child(userUuid).setValue(userPreviewMapper.toDTO(UserPreview.currentUser()))
        }
    }
    override fun unlikeComment(parentUuid: String, commentUuid: String, userUuid: String): Completable {
        return Completable.fromAction {
            database.child(parentUuid).child(commentUuid).child("likes").child(userUuid).setValue(null)
        }
    }
    /**
     * Links a reply to its parent comment, which is stored under the post, by writing the current
     * user's preview into the parent's comments map; deleteComment clears this entry.
     */
    override fun addComment(parentPostUuid: String, parentCommentUuid: String, childCommentUuid: String): Completable {
        return Completable.fromAction {
            database.child(parentPostUuid).child(parentCommentUuid).child("comments").child(childCommentUuid).setValue(userPreviewMapper.toDTO(UserPreview.currentUser()))
        }
    }
}
