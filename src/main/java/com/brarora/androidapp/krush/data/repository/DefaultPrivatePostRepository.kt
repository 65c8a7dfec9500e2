/*
 * Reads and writes a user's private posts in Firebase Realtime Database, keyed by user uuid and
 * then post uuid beneath the inherited database reference. The mapper handed to the base class
 * converts between Post and PostDTO. Writes are wrapped in Completables, while reads delegate to
 * the inherited handleGetAll and handleGetAllOnce helpers. The Observable variants can emit more
 * than once, and the Single variants produce one list. Every read turns an error into an empty
 * list.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseRepository
import com.brarora.androidapp.krush.data.repository.dto.PostDTO
import com.brarora.androidapp.krush.data.repository.mapper.PostDTOMapper
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Passes "privatePosts" and a new PostDTOMapper to the base class, which supplies the database and
 * mapper used below.
 */
class DefaultPrivatePostRepository :
    FirebaseRepository<PostDTO, Post>(
        "privatePosts",
        PostDTOMapper()
    ), PrivatePostRepository {

    /**
     * Stores the whole mapped DTO at <userUuid>/<post.uuid>, replacing any post already there. The
     * Completable completes once setValue returns and does not wait for the server to confirm the
     * write.
     */
    override fun insertForUser(userUuid: String, post: Post): Completable = Completable.fromAction {
        database.child(userUuid).child(post.uuid).setValue(mapper.toDTO(post))
    }

    /**
     * On any error the stream emits an empty list and completes, so callers cannot tell a failed
     * read from a user who has no posts.
     */
    override fun getForUser(userUuid: String): Observable<List<Post>> =
        Observable.create<List<Post>> { emitter ->
            handleGetAll(database.child(userUuid), emitter)
        }.onErrorReturn {
            // fail silently
            emptyList()
        }

    override fun getOnceForUser(userUuid: String): Single<List<Post>> =
        Single.create<List<Post>> { emitter ->
            handleGetAllOnce(database.child(userUuid), emitter)
        }.onErrorReturn {
            // fail Silently
            emptyList()
        }

    override fun editContent(userUuid: String, postUuid: String, newContent: String): Completable =
        Completable.fromAction {
            // Writes only the content child, so the post's other fields are left as they are.
            database.child(userUuid).child(postUuid).child("content").setValue(newContent)
        }

    /**
     * Sorts by createdAt and keeps the last takeCount entries, which are the newest ones. For
     * example, with five posts and takeCount 3, the three posts with the largest createdAt values
     * come back.
     */
    override fun getLatestPosts(userUuid: String, takeCount: Int): Single<List<Post>> =
        Single.create<List<Post>> { emitter ->
            handleGetAllOnce(
                database
                    .child(userUuid)
                    .orderByChild("createdAt")
                    .limitToLast(takeCount),
                emitter
            )
        }.onErrorReturn {
            // fail Silently
            emptyList()
        }

    /**
     * startAt is inclusive, so with millis 1000 a post whose createdAt is exactly 1000 is returned
     * along with later ones. The Long is converted because startAt takes a Double.
     */
    override fun getPostsAfterTime(userUuid: String, millis: Long): Single<List<Post>> =
        Single.create<List<Post>> { emitter ->
            handleGetAllOnce(
                database
                    .child(userUuid)
                    .orderByChild("createdAt")
                    .startAt(millis.toDouble()),
                emitter
            )
        }.onErrorReturn {
            // fail Silently
            emptyList()
        }

    /**
     * Filters the user's posts in the query itself, keeping those whose goalUuid child equals
     * goalUuid.
     */
    override fun getForGoal(userUuid: String, goalUuid: String): Observable<List<Post>> =
        Observable.create<List<Post>> { emitter ->
            handleGetAll(
                database
                    .child(userUuid)
                    .orderByChild("goalUuid")
                    .equalTo(goalUuid),
                emitter
            )
        }.onErrorReturn {
            // fail silently
            emptyList()
        }

    override fun getOnceForGoal(userUuid: String, goalUuid: String): Single<List<Post>> =
        Single.create<List<Post>> { emitter ->
            handleGetAllOnce(
                database
                    .child(userUuid)
                    .orderByChild("goalUuid")
                    .equalTo(goalUuid),
                emitter
            )
        }.onErrorReturn {
            // fail Silently
            emptyList()
        }

    override fun setIsStarred(userUuid: String, postUuid: String, isStarred: Boolean): Completable =
        Completable.fromAction {
            // Sets only the starred flag and leaves the rest of the post untouched.
            database.child(userUuid).child(postUuid).child("starred").setValue(isStarred)
        }

    /**
     * Stores each answer under questions/<header.name>, so each header holds one answer per post
     * and answering again overwrites it.
     */
    override fun addAnswer(
        authorUuid: String,
        postUuid: String,
        header: PostQuestionHeader,
        content: String
    ): Completable = Completable.fromAction {
        database
            .child(authorUuid)
            .child(postUuid)
            .child("questions")
            .child(header.name)
            .setValue(content)
    }

}
