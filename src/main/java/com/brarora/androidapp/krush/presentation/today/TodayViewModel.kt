/*
 * Backs a screen of the current user's goals and posts for today. getTodayData combines the user's
 * public posts, private posts and goals into one stream. On each change it fetches the server
 * time, keeps only ongoing goals, picks out posts created on the server's current day, computes a
 * streak per goal and refreshes the local streak cache. The other methods turn post actions
 * (delete, edit, like, star, share link) into Completables or a Single built from the repositories
 * and use cases. The current user's uuid is read with !!, so every method assumes a signed-in
 * user.
 */
package com.brarora.androidapp.krush.presentation.today

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CalculateStreakUseCase
import com.brarora.androidapp.krush.domain.usecase.CreateDynamicLinkUseCase
import com.brarora.androidapp.krush.util.getServerTime
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.data.Quintuple
import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers
import com.brarora.androidapp.krush.util.cache.GoalStreaksCache

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3

import org.joda.time.DateTime

class TodayViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default,
    private val goalRepository: GoalRepository = GoalRepository.default,
    private val dynamicLinkUseCase: CreateDynamicLinkUseCase = CreateDynamicLinkUseCase(),
    private val calculateStreakUseCase: CalculateStreakUseCase = CalculateStreakUseCase(),
    private val goalStreaksCache: GoalStreaksCache = GoalStreaksCache(),
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : ViewModel() {

    /**
     * combineLatest emits only after all three sources have emitted at least once, then again
     * whenever any of them emits, pairing it with the latest values of the other two. The
     * quintuple holds ongoing goals, all posts, today's posts on ongoing goals, today's posts on
     * no goal, and streaks keyed by goal uuid.
     */
    fun getTodayData(): Observable<Quintuple<List<Goal>, List<Post>, List<Post>, List<Post>, Map<String, Int>>> =
        Observable.combineLatest(
            postRepository.getForUser(userRepository.getCurrentUserUuid()!!),
            privatePostRepository.getForUser(userRepository.getCurrentUserUuid()!!),
            goalRepository.getForUser(userRepository.getCurrentUserUuid()!!),
            Function3 { publicPosts: List<Post>, privatePosts: List<Post>, userGoals: List<Goal> ->
                Triple(
                    publicPosts,
                    privatePosts,
                    userGoals
                )
            }
        )
            // switchMap: each change waits for the server time on its own thread, and an older change
            // answered later must not put outdated goals back on screen.
            .switchMap { (publicPosts, privatePosts, userGoals) ->
                getServerTime().flatMapObservable {
                    // Both counts cover all posts and all goals, not only ongoing ones.
                    sharedPrefsManager.putInt("postCount", publicPosts.size + privatePosts.size)
                    sharedPrefsManager.putInt("goalCount", userGoals.size)

                    // The server's day starts at midnight in the default Joda time zone. A post
                    // matches today when its own start of day gives the same millis, so a post at
                    // 08:10 matches a server time of 15:40 on the same date.
                    val startOfDayTimestamp =
                        DateTime(it).withTimeAtStartOfDay().millis

                    val currentGoals = userGoals.filter { goal -> goal.isOngoing }

                    val currentGoalUuids = currentGoals.map { goal -> goal.uuid }.toSet()
                    // Posts on goals that are not ongoing are dropped here.
                    val currentGoalPosts = (publicPosts + privatePosts).filter { post ->
                        currentGoalUuids.contains(post.goalUuid)
                    }
                    // This is chosen by a blank goal name, not by goalUuid, so it is independent
                    // of the ongoing-goal filter.
                    val notOnAnyGoalPosts = (publicPosts + privatePosts).filter { post ->
                        post.goalName.isBlank()
                    }

                    val filteredTodayGoalPosts = currentGoalPosts.filter { post ->
                        DateTime(post.utcCreationTime)
                            .withTimeAtStartOfDay().millis == startOfDayTimestamp
                    }

                    val filteredTodayNotOnAnyGoalPosts = notOnAnyGoalPosts.filter { post ->
                        DateTime(post.utcCreationTime)
                            .withTimeAtStartOfDay().millis == startOfDayTimestamp
                    }

                    // Groups posts from every day, not just today, because streaks need each
                    // goal's full history.
                    val goalPosts = mutableMapOf<String, MutableList<Post>>()
                    currentGoalPosts.forEach { post ->
                        val goalUuid = post.goalUuid
                        goalPosts.getOrPut(goalUuid) { mutableListOf() } += post
                    }

                    // Only goals with at least one post get an entry, so an ongoing goal with no
                    // posts is absent from the map rather than mapped to 0.
                    val streaks = mutableMapOf<String, Int>()
                    goalPosts.forEach { (goalUuid, posts) ->
                        val goal = currentGoals.firstOrNull { it.uuid == goalUuid }
                        val streak = goal?.let { calculateStreakUseCase(posts, it) } ?: 0
                        streaks += goalUuid to streak
                    }

                    // Clearing first drops goals that are no longer ongoing, or that now have a
                    // post for today, from the cache.
                    goalStreaksCache.clear()

                    // Cache streaks of goals that have no post for today yet
                    currentGoals.forEach { goal ->
                        if (filteredTodayGoalPosts.none { it.goalUuid == goal.uuid }) {
                            // A goal with no posts at all is passed an empty list.
                            goalStreaksCache.put(
                                goal.uuid,
                                calculateStreakUseCase(goalPosts[goal.uuid] ?: emptyList(), goal)
                            )
                        }
                    }

                    // Saved once, after every put is done.
                    goalStreaksCache.saveLocal()

                    Observable.just(
                        Quintuple(
                            currentGoals,
                            publicPosts + privatePosts,
                            filteredTodayGoalPosts,
                            filteredTodayNotOnAnyGoalPosts,
                            streaks
                        )
                    )
                }
            }

    fun deletePost(post: Post): Completable {
        // The when covers both Visibility values, so every post gets a deletion path.
        val firstCompletable = when (post.visibility) {
            Visibility.PUBLIC -> {
                postRepository.delete(post.uuid)
                    .andThen(
                        userRepository.deleteUserPostUuid(
                            post.authorUuid,
                            post.uuid
                        )
                    )
            }
            Visibility.PRIVATE -> {
                // The private record is addressed as the current user's uuid, a slash and the post
                // uuid. The index removal below uses post.authorUuid instead.
                privatePostRepository.delete(
                    getCurrentUserUuid() +
                            "/${post.uuid}"
                )
                    .andThen(
                        userRepository.deleteUserPrivatePostUuid(
                            post.authorUuid,
                            post.uuid
                        )
                    )
            }
        }
        // Each step runs only if the previous one completed, so an error stops the later deletes.
        // The analytics event is logged only after all of them succeed.
        return firstCompletable
            .andThen(goalRepository.deletePost(post.goalUuid, post.uuid))
            .doOnComplete {
                analyticsManager.logEvent("deletePost")
            }
            .defaultSchedulers()
    }

    fun updatePostContent(post: Post, newContent: String): Completable {
        // Private posts are edited under the current user's uuid; public posts are edited by post
        // uuid alone.
        return (if (post.isPrivate) {
            privatePostRepository.editContent(
                getCurrentUserUuid(),
                post.uuid,
                newContent
            )
        } else {
            postRepository.editContent(post.uuid, newContent)
        }).defaultSchedulers()
    }

    /**
     * Unlike the edit and delete methods, like and unlike return the repository Completable
     * without applying defaultSchedulers.
     */
    fun likePost(postUuid: String): Completable {
        return postRepository.likePost(postUuid, getCurrentUserUuid())
    }

    fun unlikePost(postUuid: String): Completable {
        return postRepository.unlikePost(postUuid, getCurrentUserUuid())
    }

    /**
     * Throws NullPointerException when the repository has no current user.
     */
    fun getCurrentUserUuid(): String = userRepository.getCurrentUserUuid()!!

    fun setPostIsStarred(post: Post, isStarred: Boolean): Completable {
        return (if (post.isPrivate) {
            privatePostRepository.setIsStarred(getCurrentUserUuid(), post.uuid, isStarred)
        } else {
            postRepository.setIsStarred(post.uuid, isStarred)
        }).defaultSchedulers()
    }

    /**
     * Builds a link to the post-preview destination for this post's uuid.
     */
    fun getDynamicLink(post: Post): Single<String> =
        dynamicLinkUseCase(Destination.PREVIEW_POST, post.uuid).defaultSchedulers()
}
