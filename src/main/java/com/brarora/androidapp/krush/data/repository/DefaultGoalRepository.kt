/*
 * Reads and writes goals through the base class's database reference, set up with the node name
 * "goals" and a GoalDTOMapper. Reads query by authorUuid and turn any error into an empty list.
 * Writes wrap child-level setValue calls in Completable.fromAction, so they run only on
 * subscription. createdAt comes from ServerValue.TIMESTAMP, while lastPostTimestamp comes from
 * getUTCTime.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseRepository
import com.brarora.androidapp.krush.data.repository.dto.GoalDTO
import com.brarora.androidapp.krush.data.repository.mapper.GoalDTOMapper
import com.brarora.androidapp.krush.data.repository.mapper.UserPreviewMapper
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompletionStatus
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime
import com.google.firebase.database.ServerValue
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Implementation of the [GoalRepository] interface. Functionality is provided by the base class
 * provided by brisk.
 */
class DefaultGoalRepository (
        private val userPreviewMapper : UserPreviewMapper = UserPreviewMapper()
        ) : FirebaseRepository<GoalDTO, Goal>("goals", GoalDTOMapper()), GoalRepository {

    /**
     * The query matches goals whose authorUuid child equals userUuid, and handleGetAll pushes the
     * results into the emitter. onErrorReturn replaces any error with one empty list and then
     * completes, so a failure looks the same as a user with no goals.
     */
    override fun getForUser(userUuid: String): Observable<List<Goal>> {
        return Observable.create<List<Goal>> {
            val query = database.orderByChild("authorUuid").equalTo(userUuid)
            handleGetAll(query, it)
        }.onErrorReturn { emptyList() }
    }

    /**
     * Single-result form of getForUser using handleGetAllOnce; an error likewise yields an empty
     * list.
     */
    override fun getOnceForUser(userUuid: String): Single<List<Goal>> {
        return Single.create<List<Goal>> {
            val query = database.orderByChild("authorUuid").equalTo(userUuid)
            handleGetAllOnce(query, it)
        }.onErrorReturn { emptyList() }
    }

    override fun changeStatus(goalUuid: String, completionStatus: GoalCompletionStatus): Completable {
        return Completable.fromAction {
           // The cast relies on the constructor passing a GoalDTOMapper; any other mapper would
           // throw ClassCastException inside the action, which surfaces as onError. Only
           // completionStatus is changed.
           database.child(goalUuid).child("completionStatus").setValue((mapper as GoalDTOMapper).getCompletionStatusDTO(completionStatus))
        }
    }

    override fun addPost(goalUuid: String, postUuid: String): Completable {
        return Completable.fromAction {
            database.child(goalUuid).child("posts").child(postUuid).setValue(true)
            // Written after the post link and not reset by deletePost, so it keeps the time of the
            // newest post ever added.
            database.child(goalUuid).child("lastPostTimestamp").setValue(getUTCTime())
        }
    }

    override fun deletePost(goalUuid: String, postUuid: String): Completable {
        return Completable.fromAction {
            database.child(goalUuid).child("posts").child(postUuid).setValue(null)
        }
    }

    /**
     * andThen writes createdAt only after the base insert completes, so the base write cannot
     * overwrite it; if the insert fails, createdAt is never written.
     */
    override fun insert(item: Goal): Completable {
        return super.insert(item).andThen(
            Completable.fromAction { database.child(item.uuid).child("createdAt").setValue(ServerValue.TIMESTAMP) }
        )
    }

    /**
     * Each header is a key in the description map, so writing an existing header replaces its
     * content.
     */
    override fun updateDescriptionSection(goalUuid: String, header: String, content: String): Completable {
        return Completable.fromAction {
            database.child(goalUuid).child("description").child(header).setValue(content)
        }
    }
    /**
     * Records the current user's preview in the goal's comments map, keyed by commentUuid.
     */
    override fun addComment(goalUuid: String, commentUuid: String): Completable {
        return Completable.fromAction {
            database.child(goalUuid).child("comments").child(commentUuid).setValue(userPreviewMapper.toDTO(UserPreview.currentUser()))
        }
    }

    /**
     * Like entries are keyed by userUuid but hold the current user's preview; unlikeGoal deletes
     * that key.
     */
    override fun likeGoal(goalUuid: String, userUuid: String): Completable {
        return Completable.fromAction {
            database.child(goalUuid).child("likes").child(userUuid).setValue(userPreviewMapper.toDTO(UserPreview.currentUser()))
        }
    }

    override fun unlikeGoal(goalUuid: String, userUuid: String): Completable {
        return Completable.fromAction {
            database.child(goalUuid).child("likes").child(userUuid).setValue(null)
        }
    }
}
