/*
 * Supplies the calendar screen with two things: the bounds of the scrollable month range with the
 * week start taken from user settings, and a live stream of the current user's goals paired with
 * their public and private posts merged into one list. The bounds are computed anew on each call
 * from the current month. The stream keeps emitting whenever any of the three repositories emits.
 */
package com.brarora.androidapp.krush.presentation.calendar

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.util.UserConfig
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import io.reactivex.Observable
import io.reactivex.functions.Function3
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

class CalendarViewModel(
        private val userRepository: UserRepository = UserRepository.default,
        private val goalRepository: GoalRepository = GoalRepository.default,
        private val postRepository: PostRepository = PostRepository.default,
        private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default,

        private val userConfig: UserConfig = UserConfig()
) : ViewModel() {

    fun getCalendarViewInfo(): CalendarViewInfo {
        val currentMonth = YearMonth.now()
        // With a range of 36, the calendar spans 36 months before and 36 after the current month,
        // 73 months in all counting the current one.
        val firstMonth = YearMonth.now().minusMonths(calendarViewMonthRange)
        val lastMonth = YearMonth.now().plusMonths(calendarViewMonthRange)
        // When the user setting is false, the week starts on Sunday.
        val firstDayOfWeek = if (userConfig.weekStartsOnMonday()) DayOfWeek.MONDAY else DayOfWeek.SUNDAY

        return CalendarViewInfo(currentMonth, firstMonth, lastMonth, firstDayOfWeek)
    }

    fun getData(): Observable<Pair<List<Goal>, List<Post>>> {
        return RxUtils.defaultSchedulers(
                Observable.combineLatest(
                        goalRepository.getForUser(userRepository.getCurrentUserUuid()!!).startWith(emptyList<Goal>()),
                        postRepository.getForUser(userRepository.getCurrentUserUuid()!!).startWith(emptyList<Post>()),
                        privatePostRepository.getForUser(userRepository.getCurrentUserUuid()!!).startWith(emptyList<Post>()),
                        Function3 { goals: List<Goal>, posts: List<Post>, privatePosts: List<Post> -> goals to posts.plus(privatePosts) }
                )
        )
    }

    data class CalendarViewInfo(val currentMonth: YearMonth,
                                val firstMonth: YearMonth,
                                val lastMonth: YearMonth,
                                val firstDayOfWeek: DayOfWeek)

    val calendarViewMonthRange: Long
        get() = 36L
}
