/*
 * Backs the goal details screen: it loads a goal with its author and the posts the viewer may see,
 * and turns actions on the goal and its posts into Rx streams built on the constructor's
 * repositories and use cases. Most methods end with defaultSchedulers. Many read the signed-in
 * user's uuid on each call, so they need a signed-in user. Goal deletion, pause extensions and
 * notes edits write straight to database paths through simpleWriteRepo, while the other changes go
 * through repository methods.
 */
package com.brarora.androidapp.krush.presentation.goaldetails

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalOngoing
import com.brarora.androidapp.krush.domain.model.GoalPaused
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.ReportRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CreateDynamicLinkUseCase
import com.brarora.androidapp.krush.domain.usecase.LikeGoalUseCase
import com.brarora.androidapp.krush.domain.usecase.LikePostUseCase
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function4

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.Days

class GoalDetailsViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val goalRepository: GoalRepository = GoalRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default,
    private val reportRepository: ReportRepository = ReportRepository.default,
    private val simpleWriteRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
    private val likePostUseCase: LikePostUseCase = LikePostUseCase(),
    private val likeGoalUseCase: LikeGoalUseCase = LikeGoalUseCase(),
    private val dynamicLinkUseCase: CreateDynamicLinkUseCase = CreateDynamicLinkUseCase()
) : ViewModel() {

    /**
     * Emits once. The outer goal read supplies the author uuid. combineLatest then waits until the
     * author, goal, public post and private post sources have each emitted, and firstOrError keeps
     * the first combined Triple. A blank goal uuid becomes NoSuchElementException, which fails the
     * Single, and a source that completes empty also fails it.
     */
    fun getData(goalUuid: String): Single<Triple<User, Goal, List<Post>>> {
        return goalRepository.get(goalUuid).flatMap {
            val authorUuid = it.authorUuid
            // Non-authors see only PUBLIC posts that are not shadow banned. For example, if p
            // holds three public posts, one of them shadow banned, plus one private post, two
            // remain.
            Observable
                .combineLatest(
                    userRepository.getUser(authorUuid).toObservable(),
                    goalRepository.get(goalUuid).map { goal -> if (goal.uuid.isBlank()) throw NoSuchElementException() else goal },
                    postRepository.getForGoal(goalUuid),
                    privatePostRepository.getForGoal(authorUuid, goalUuid),
                    Function4 { u: User, g: Goal, p: List<Post>, pp: List<Post> ->
                        Triple(
                            u,
                            g,
                            p.filter { it.visibility == Visibility.PUBLIC }.filter { !it.isShadowBanned })
                            .let {
                                // The goal's author sees all of their posts, private ones included
                                if (u.uuid == currentUserUuid) {
                                    // For the author, p is used unfiltered, so shadow-banned and
                                    // non-public entries in p also show, with pp appended after
                                    // them.
                                    Triple(
                                        u,
                                        g,
                                        p.plus(pp))
                                } else {
                                    it
                                }
                            }
                    })
        }.firstOrError()
            .defaultSchedulers()
    }

    /**
     * Deletes the public posts, then the current user's private posts for the goal, and the goal
     * node last. Each live post list is read once, so the deletes run once and the Completable
     * completes.
     */
    fun deleteGoal(goal: Goal): Completable {
        // The public post writes run inside this flatMap, before the private list is fetched. A
        // failure reading either list stops every later write, the goal's included.
        return postRepository.getForGoal(goal.uuid).firstOrError().flatMap { posts ->

            posts.forEach { simpleWriteRepo.write("posts/${it.uuid}", null) }

            // The private list comes from the signed-in user's node, and the !! throws if nobody
            // is signed in.
            privatePostRepository.getForGoal(userRepository.getCurrentUserUuid()!!, goal.uuid).firstOrError()
        }.flatMapCompletable { privatePosts ->
            Completable.fromAction {
                privatePosts.forEach {
                    simpleWriteRepo.write(
                        "privatePosts/${userRepository.getCurrentUserUuid()!!}/${it.uuid}",
                        null
                    )
                }
                simpleWriteRepo.write("goals/${goal.uuid}", null)
            }
        }.defaultSchedulers()
    }

    fun resumeGoal(goal: Goal): Completable {
        // A goal that is not paused skips the write but is still set to GoalOngoing. andThen
        // starts the status change only after this action completes.
        return Completable.fromAction { ->
            if (goal.isPaused) {
                // Counts calendar days between the start of the statusTime day and the start of
                // today, in the default time zone. Paused at 23:00 on day 3 and resumed at 01:00
                // on day 5 gives 2, stored as 172800000 ms. Resuming on the same day stores 0.
                val days = Days.daysBetween(
                    DateTime(goal.statusTime).withTimeAtStartOfDay(),
                    DateTime.now().withTimeAtStartOfDay()
                ).days
                // Each resume adds a new entry under a fresh ksuid key, so earlier extensions are
                // kept rather than overwritten.
                simpleWriteRepo.write(
                    "goals/${goal.uuid}/pauseExtensions/${getKsuid()}",
                    TimeUnit.DAYS.toMillis(days.toLong())
                )

            }

        }.andThen(
            goalRepository.changeStatus(
                goalUuid = goal.uuid,
                completionStatus = GoalOngoing
            )
        ).defaultSchedulers()
    }

    /**
     * Stamps the pause with getUTCTime(). Unlike most methods here it has no defaultSchedulers, so
     * it runs on whatever scheduler the caller subscribes with.
     */
    fun pauseGoal(goal: Goal): Completable {
        return goalRepository.changeStatus(
            goalUuid = goal.uuid,
            completionStatus = GoalPaused(getUTCTime())
        )
    }

    fun likePost(post: Post) = likePostUseCase(post).defaultSchedulers()

    fun unlikePost(post: Post) = postRepository.unlikePost(post.uuid, currentUserUuid)

    fun likeGoal(goal: Goal) = likeGoalUseCase(goal).defaultSchedulers()

    /**
     * Reads the uuid from the repository directly rather than through currentUserUuid. Both throw
     * when no one is signed in.
     */
    fun unlikeGoal(goal: Goal) = goalRepository.unlikeGoal(
        goal.uuid,
        userRepository.getCurrentUserUuid()!!
    ).defaultSchedulers()

    /**
     * Read afresh on every access, and throws through !! when no user is signed in.
     */
    val currentUserUuid: String get() = userRepository.getCurrentUserUuid()!!

    fun reportPost(post: Post) = reportRepository.reportPost(
        post.authorUuid,
        post.uuid,
        currentUserUuid
    ).defaultSchedulers()

    /**
     * Private posts are addressed under the current user's node, public ones by post uuid alone.
     * updatePostContent splits the same way.
     */
    fun setPostIsStarred(post: Post, isStarred: Boolean) = if (post.isPrivate) {
        privatePostRepository.setIsStarred(currentUserUuid, post.uuid, isStarred)
    } else {
        postRepository.setIsStarred(post.uuid, isStarred)
    }.defaultSchedulers()

    /**
     * Post links point to the PREVIEW_POST destination, and goal links point to GOAL.
     */
    fun getDynamicLink(post: Post) =
        dynamicLinkUseCase(Destination.PREVIEW_POST, destinationUuid = post.uuid).defaultSchedulers()

    fun getDynamicLink(goal: Goal) =
        dynamicLinkUseCase(Destination.GOAL, destinationUuid = goal.uuid).defaultSchedulers()

    fun updatePostContent(post: Post, newContent: String) = if (post.isPrivate) {
        privatePostRepository.editContent(currentUserUuid, post.uuid, newContent)
    } else {
        postRepository.editContent(post.uuid, newContent)
    }.defaultSchedulers()

    fun updateGoalNotes(
        goal: Goal,
        newContent: String
    ) = Completable.fromAction {
        // Writes only the WHAT child of the goal's description path.
        simpleWriteRepo.write("goals/${goal.uuid}/description/WHAT", newContent)
    }.defaultSchedulers()

    /**
     * The when has no else branch, so it compiles only while PUBLIC and PRIVATE cover Visibility.
     * The steps run in order: the post record, then the uuid in the author's list, then the goal's
     * entry. A failure stops the later steps.
     */
    fun deletePost(post: Post): Completable =
        when (post.visibility) {
            Visibility.PUBLIC -> postRepository.delete(post.uuid)
                .andThen(userRepository.deleteUserPostUuid(post.authorUuid, post.uuid))
            // The private record path uses the current user's uuid, while the author's list entry
            // is removed under post.authorUuid.
            Visibility.PRIVATE -> privatePostRepository
                .delete("${currentUserUuid}/${post.uuid}")
                .andThen(userRepository.deleteUserPrivatePostUuid(post.authorUuid, post.uuid))

        }.andThen(goalRepository.deletePost(post.goalUuid, post.uuid))
            .defaultSchedulers()

}
