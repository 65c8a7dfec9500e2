/*
 * Stores posts under the "posts" node of the Firebase Realtime Database and exposes them as RxJava
 * streams. Each read builds a query ordered by one child field and passes it with the emitter to
 * the base class, to handleGetAll for an Observable or to handleGetAllOnce for a Single. Each
 * write wraps a setValue on a child path of one post in Completable.fromAction, so nothing is
 * written until the Completable is subscribed.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseRepository
import com.brarora.androidapp.krush.data.repository.dto.PostDTO
import com.brarora.androidapp.krush.data.repository.mapper.PostDTOMapper
import com.brarora.androidapp.krush.data.repository.mapper.UserPreviewMapper
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.google.firebase.database.ServerValue
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The base class gets the "posts" node name and a PostDTOMapper; the UserPreviewMapper turns the
 * current user into the value stored for likes and comments.
 */
class DefaultPostRepository(
	private val userPreviewMapper: UserPreviewMapper = UserPreviewMapper()
) : FirebaseRepository<PostDTO, Post>("posts", PostDTOMapper()), PostRepository {

	override fun getForUser(userUuid: String): Observable<List<Post>> {
		// onErrorReturn turns any failure into an empty list, so subscribers cannot tell an error
		// from a user with no posts.
		return Observable
			.create<List<Post>> { emitter ->
				val query = database.orderByChild("authorUuid").equalTo(userUuid)

				handleGetAll(query, emitter)
			}
			.onErrorReturn { emptyList() }
	}

	override fun getOnceForUser(userUuid: String): Single<List<Post>> {
		return Single
			.create<List<Post>> { emitter ->
				val query = database.orderByChild("authorUuid").equalTo(userUuid)

				handleGetAllOnce(query, emitter)
			}
			.onErrorReturn { emptyList() }
	}

	override fun getForGoal(goalUuid: String): Observable<List<Post>> {
		return Observable
			.create<List<Post>> { emitter ->
				val query = database.orderByChild("goalUuid").equalTo(goalUuid)

				handleGetAll(query, emitter)
			}
			.onErrorReturn { emptyList() }
	}

	override fun getOnceForGoal(goalUuid: String): Single<List<Post>> {
		return Single
			.create<List<Post>> { emitter ->
				val query = database.orderByChild("goalUuid").equalTo(goalUuid)

				handleGetAllOnce(query, emitter)
			}
			.onErrorReturn { emptyList() }
	}

	/**
	 * limitToLast keeps the takeCount entries with the largest createdAt, so a takeCount of 10
	 * gives the ten newest posts.
	 */
	override fun getLatestPosts(takeCount: Int): Single<List<Post>> {
		return Single
			.create<List<Post>> { emitter ->
				val query = database.orderByChild("createdAt").limitToLast(takeCount)

				handleGetAllOnce(query, emitter)
			}
			.onErrorReturn { emptyList() }
	}

	/**
	 * startAt is inclusive, so a post whose createdAt equals millis is also returned.
	 */
	override fun getPostsAfterTime(millis: Long): Single<List<Post>> {
		return Single
			.create<List<Post>> { emitter ->
				val query = database.orderByChild("createdAt").startAt(millis.toDouble())

				handleGetAllOnce(query, emitter)
			}
			.onErrorReturn { emptyList() }
	}

	override fun editContent(postUuid: String, newContent: String): Completable {
		return Completable
			.fromAction {
				// The Task from setValue is not awaited, so the Completable completes once the
				// write is issued, not when the server confirms it.
				database
					.child(postUuid)
					.child("content")
					.setValue(newContent)
			}
	}

	override fun likePost(postUuid: String, userUuid: String): Completable {
		return Completable
			.fromAction {
				// The entry is keyed by userUuid, but the stored value is the current user's
				// preview.
				database
					.child(postUuid)
					.child("likes")
					.child(userUuid)
					.setValue(userPreviewMapper.toDTO(UserPreview.currentUser()))
			}
	}

	override fun unlikePost(postUuid: String, userUuid: String): Completable {
		return Completable
			.fromAction {
				// Writing null deletes the like entry.
				database
					.child(postUuid)
					.child("likes")
					.child(userUuid)
					.setValue(null)
			}
	}

	override fun addComment(postUuid: String, commentUuid: String): Completable {
		return Completable
			.fromAction {
				database
					.child(postUuid)
					.child("comments")
					.child(commentUuid)
					.setValue(userPreviewMapper.toDTO(UserPreview.currentUser()))
			}
	}

	override fun removeComment(postUuid: String, commentUuid: String): Completable {
		return Completable
			.fromAction {
				database
					.child(postUuid)
					.child("comments")
					.child(commentUuid)
					.setValue(null)
			}
	}

	override fun setIsStarred(postUuid: String, isStarred: Boolean): Completable {
		return Completable
			.fromAction {
				database
					.child(postUuid)
					.child("starred")
					.setValue(isStarred)
			}
	}

	override fun addAnswer(postUuid: String, header: PostQuestionHeader, content: String): Completable {
		return Completable
			.fromAction {
				// The answer is keyed by header.name, so a second answer to the same header
				// overwrites the first.
				database
					.child(postUuid)
					.child("questions")
					.child(header.name)
					.setValue(content)
			}
	}

	override fun insert(item: Post): Completable {
		// After inserting, overwrite the creation time with the server's timestamp
		return super
			.insert(item)
			.andThen(Completable.fromAction {
				// andThen runs this write only after super.insert completes and skips it if the
				// insert fails; the server replaces ServerValue.TIMESTAMP with its own time in
				// milliseconds.
				database
					.child(item.uuid)
					.child("createdAt")
					.setValue(ServerValue.TIMESTAMP)
			})
	}
}
