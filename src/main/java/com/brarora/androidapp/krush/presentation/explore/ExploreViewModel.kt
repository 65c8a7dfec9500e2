/*
 * Backs the explore screen by building post and goal feeds from the repositories and offering
 * like, unlike, report, shadow-ban and share-link actions on single items. Both feeds keep only
 * items whose category is among the interests in the local cache, drop hidden or expired entries
 * and sort by descending score. Most calls return Rx streams wrapped by RxUtils.defaultSchedulers.
 * The one exception returns a Firebase Task. The admin flag is filled asynchronously by a
 * subscription held in the shared disposable, which is cleared when the ViewModel is cleared.
 */
package com.brarora.androidapp.krush.presentation.explore

import androidx.annotation.CheckResult
import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.ReportRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CalculateGoalScoreUseCase
import com.brarora.androidapp.krush.domain.usecase.CalculatePostScoreUseCase
import com.brarora.androidapp.krush.domain.usecase.CreateDynamicLinkUseCase
import com.brarora.androidapp.krush.domain.usecase.LikeGoalUseCase
import com.brarora.androidapp.krush.domain.usecase.LikePostUseCase
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.cache.UserInterestsCache
import com.google.android.gms.tasks.Task
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

/**
 * Every dependency has a default, so the screen can build this with no arguments, and tests can
 * pass their own instances.
 */
class ExploreViewModel(
        private val userRepository: UserRepository = UserRepository.default,
        private val postRepository: PostRepository = PostRepository.default,
        private val goalRepository: GoalRepository = GoalRepository.default,
        private val reportRepository: ReportRepository = ReportRepository.default,
        private val simpleWriteRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),

        val calculatePostScoreUseCase: CalculatePostScoreUseCase = CalculatePostScoreUseCase(),
        val calculateGoalScoreUseCase: CalculateGoalScoreUseCase = CalculateGoalScoreUseCase(),

        private val dynamicLinkUseCase: CreateDynamicLinkUseCase = CreateDynamicLinkUseCase(),
        private val likePostUseCase: LikePostUseCase = LikePostUseCase(),
        private val likeGoalUseCase: LikeGoalUseCase = LikeGoalUseCase(),

        private val userInterestsCache: UserInterestsCache = UserInterestsCache()
) : ViewModel() {

    companion object {
        /**
         * Gives the number of days of posts that getDiscoverPosts fetches.
         */
        private const val POST_FETCH_DAYS = 30
    }

    /**
     * Reads false until the current user has loaded. Because the error handler in init is empty,
     * it also stays false if that load fails.
     */
    var isUserAdmin: Boolean = false
        private set

    private val disposable = CompositeDisposable()

    init {
        disposable.add(
                userRepository.getCurrentUser().subscribe({ currentUser ->
                    isUserAdmin = currentUser.isAdmin
                }, {})
        )
    }

    override fun onCleared() = disposable.clear()

    fun getSelectedInterests(): List<Category> {
        // A cache that was never saved counts as empty, and keys that do not name a Category are
        // dropped. An empty result makes both feeds empty, since their filters require a matching
        // category.
        return (userInterestsCache.loadLocal() ?: emptyMap())
                .keys
                .mapNotNull { rawCategory -> try { Category.valueOf(rawCategory) } catch (exception: Throwable) { null } }
                .toList()
    }

    @CheckResult fun setSelectedInterests(interests: List<Category>): UserInterestsCache {
        // Clearing first makes the new list replace the stored interests instead of merging with
        // them. Keying by name turns a duplicated category into a single entry.
        userInterestsCache.clear()
        interests.forEach { interest -> userInterestsCache.put(interest.name, interest) }
        userInterestsCache.saveLocal()
        return userInterestsCache
    }

    fun getCurrentUserUuid(): String {
        // Throws if no user is signed in. The unlike and report calls use this, and so does the
        // discover filter for each post.
        return userRepository.getCurrentUserUuid()!!
    }

    /**
     * Reuses the discover feed, so the same interest, visibility, shadow-ban and block rules and
     * the same score order apply before the follow filter.
     */
    fun getFollowingPosts(): Single<List<Post>> =
            userRepository.getCurrentUser().flatMap { currentUser ->
                getDiscoverPosts().map { posts ->
                    val followingUserUuids = ArrayList(currentUser.following.map { it.userUuid })
                    // Applies filter to a list that is already sorted, so the score order is kept.
                    posts.filter { followingUserUuids.contains(it.authorUuid) }
                }
            }

    fun getPublicGoals(): Single<List<Goal>> {
        return RxUtils.defaultSchedulers(
                goalRepository.allOnce
                        .map { goals ->
                            goals.filter { goal ->
                                !goal.isPrivate && goal.isOngoing && getSelectedInterests().contains(goal.category)
                                        && !goal.isPastDeadline
                            }.sortedByDescending {
                                // Sorts the goals left after filtering by
                                // CalculateGoalScoreUseCase, highest first.
                                goal -> calculateGoalScoreUseCase.invoke(goal)
                            }
                        }
        )
    }

    fun getDiscoverPosts(): Single<List<Post>> {
        // Midnight at the start of the day 30 days back, so a call made at any hour of a day has
        // the same cutoff.
        val daysAgoMillis = DateTime.now().minusDays(POST_FETCH_DAYS).withTimeAtStartOfDay().millis
        // The user and post fetches start only after the connectivity Completable finishes and
        // then a 500 ms timer has run.
        return RxUtils.defaultSchedulers(
                RxUtils.isConnectedToInternetCompletable
                        .andThen(Completable.timer(500, TimeUnit.MILLISECONDS))
                        .andThen(userRepository.getCurrentUser().flatMap { currentUser ->
                            val blockedUuids = currentUser.blockedUsers
                                    .map {blocked -> blocked.userUuid }
                                    .toHashSet()
                            // Blocked authors go into a HashSet, so each post's check is a hash
                            // lookup.
                            postRepository.getPostsAfterTime(daysAgoMillis)
                                    .map { posts ->
                                        val selectedInterests = getSelectedInterests().toSet()
                                        // Shadow-banned posts stay visible to their own author only
                                        posts.filter { post: Post ->
                                            selectedInterests.contains(post.category) &&
                                                    post.visibility == Visibility.PUBLIC &&
                                                    (post.authorUuid == getCurrentUserUuid() || !post.isShadowBanned) &&
                                                    !blockedUuids.contains(post.authorUuid)
                                        }.sortedByDescending { post ->
                                            calculatePostScoreUseCase.invoke(post)
                                        }
                                    }
                        })
        )
    }

    @CheckResult fun likePost(post: Post): Completable {
        return RxUtils.defaultSchedulers(likePostUseCase.invoke(post))
    }

    @CheckResult fun unlikePost(post: Post) : Completable {
        return RxUtils.defaultSchedulers(postRepository.unlikePost(post.uuid, getCurrentUserUuid()))
    }

    @CheckResult fun likeGoal(goal: Goal): Completable {
        return RxUtils.defaultSchedulers(likeGoalUseCase.invoke(goal))
    }

    @CheckResult fun unlikeGoal(goal: Goal) : Completable {
        return RxUtils.defaultSchedulers(goalRepository.unlikeGoal(goal.uuid, getCurrentUserUuid()))
    }

    @CheckResult fun reportPost(post: Post) : Completable {
        return RxUtils.defaultSchedulers(
                reportRepository.reportPost(post.authorUuid, post.uuid, getCurrentUserUuid())
        )
    }

    /**
     * Sets the post's shadowBanned flag to true with a direct write. The Task it returns does not
     * go through RxUtils.defaultSchedulers, so callers must listen to it themselves.
     */
    @CheckResult fun shadowbanPost(post: Post) : Task<Void> {
        return simpleWriteRepo.write("posts/${post.uuid}/shadowBanned", true)
    }

    /**
     * The link points to the PREVIEW_POST destination for this post's uuid.
     */
    @CheckResult fun getDynamicLink(post: Post): Single<String> {
        return RxUtils.defaultSchedulers(dynamicLinkUseCase.invoke(Destination.PREVIEW_POST, post.uuid))
    }
}
