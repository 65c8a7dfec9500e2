/*
 * Backs the calendar's day-details screen: it builds the list of items for one chosen day from the
 * current user's public posts, private posts and goals, and offers actions on a single post such
 * as like, unlike, star and getting a share link. Every call that reads the current user uuid uses
 * !!, so it throws when no user uuid is present. The day query takes only the first combined
 * snapshot, so later repository changes show up only when it is called again.
 */
package com.brarora.androidapp.krush.presentation.calendar.details

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CreateDynamicLinkUseCase
import com.brarora.androidapp.krush.domain.usecase.LikePostUseCase
import com.brarora.androidapp.krush.presentation.calendar.details.CalendarDetailsAdapter.CalendarDetailsItem
import com.brarora.androidapp.krush.presentation.calendar.details.CalendarDetailsAdapter.CalendarDetailsItem.CalendarDetailsGoalEvent
import com.brarora.androidapp.krush.presentation.calendar.details.CalendarDetailsAdapter.CalendarDetailsItem.CalendarDetailsPost
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3
import org.joda.time.DateTime

class CalendarDetailsViewModel(private val userRepository: UserRepository = UserRepository.default,
                               private val postRepository: PostRepository = PostRepository.default,
                               private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default,
                               private val goalRepository: GoalRepository = GoalRepository.default,
                               private val dynamicLinkUseCase: CreateDynamicLinkUseCase = CreateDynamicLinkUseCase(),
                               private val likePostUseCase: LikePostUseCase = LikePostUseCase()
) : ViewModel() {

    fun getDayData(dayMillis: Long): Single<List<CalendarDetailsItem>> {
        // Unlike the month view, these streams have no starting value, so a combined result
        // appears only once posts, private posts and goals have each emitted. firstOrError then
        // takes that single snapshot, and it gives an error if the combined stream completes
        // without emitting.
        return RxUtils.defaultSchedulers(Observable.combineLatest(
                postRepository.getForUser(userRepository.getCurrentUserUuid()!!),
                privatePostRepository.getForUser(userRepository.getCurrentUserUuid()!!),
                goalRepository.getForUser(userRepository.getCurrentUserUuid()!!),
                Function3 { posts: List<Post>, privatePosts: List<Post>, goals: List<Goal> ->
                    val day = DateTime(dayMillis).withTimeAtStartOfDay()

                    val postsOnDay = (posts + privatePosts).filter {
                        DateTime(it.utcCreationTime).withTimeAtStartOfDay().millis == day.millis
                    }
                    val postsOnDayDetailsItems = postsOnDay.map { CalendarDetailsPost(it) }

                    // Goals created or ending on the given day
                    val goalsOnDay = goals.filter {
                        // A goal that both starts and ends on this day passes the filter once, so
                        // it appears as a single item.
                        DateTime(it.utcCreationTime).withTimeAtStartOfDay() == day ||
                                it.endDate.withTimeAtStartOfDay() == day
                    }
                    val goalsOnDayDetailsItems = goalsOnDay.map { CalendarDetailsGoalEvent(it) }

                    // The returned list puts the posts first, followed by the goal events.
                    postsOnDayDetailsItems + goalsOnDayDetailsItems
                }
        ).firstOrError())
    }

    fun getCurrentUserUuid(): String {
        return userRepository.getCurrentUserUuid()!!
    }

    fun likePost(post: Post): Completable {
        return RxUtils.defaultSchedulers(likePostUseCase(post))
    }

    fun unlikePost(post: Post): Completable {
        return RxUtils.defaultSchedulers(postRepository.unlikePost(post.uuid, getCurrentUserUuid()))
    }

    fun setPostIsStarred(post: Post, isStarred: Boolean): Completable {
        // Private posts are starred through a store keyed by user and post, while public posts are
        // keyed by post alone.
        return RxUtils.defaultSchedulers(if (post.isPrivate) {
            privatePostRepository.setIsStarred(getCurrentUserUuid(), post.uuid, isStarred)
        } else {
            postRepository.setIsStarred(post.uuid, isStarred)
        })
    }

    fun getDynamicLink(post: Post): Single<String> {
        return RxUtils.defaultSchedulers(dynamicLinkUseCase(Destination.PREVIEW_POST, post.uuid))
    }
}
