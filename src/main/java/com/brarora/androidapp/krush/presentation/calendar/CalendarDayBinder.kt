/*
 * Supplies each calendar day cell with marker flags derived from goals and posts. setData clears
 * and refills a map keyed by start-of-day millis. bind rebuilds the same kind of key from the
 * CalendarDay and reads that map, so cells show new data only when rebound after setData.
 */
package com.brarora.androidapp.krush.presentation.calendar

import android.view.View
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.model.Post
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.ui.DayBinder
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class CalendarDayBinder(
    private val onDayClicked: (Long) -> Unit = {},
    private val today: Long = DateTime.now().withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay().millis
) : DayBinder<CalendarDayContainer> {

    override fun create(view: View): CalendarDayContainer = CalendarDayContainer(view, today)

    // Day lists are created only when something is added, so an empty day has no entry and bind
    // falls back to an empty list.
    private val data = hashMapOf<Long, ArrayList<DisplayItem>>()

    override fun bind(container: CalendarDayContainer, day: CalendarDay) {
        val timeStamp = getTimestamp(day)

        val dataForDay = data[timeStamp] ?: listOf()

        // A day's list can repeat markers; each flag only checks presence, and durations are
        // reduced to one per ordinal.
        container.bind(
            day = day,
            ongoingDurations = dataForDay.filterIsInstance<DisplayGoalDuration>()
                .map { it.goalDuration }
                .distinctBy { it.ordinal },
            hasPost = dataForDay.filterIsInstance<DisplayPost>().isNotEmpty(),
            hasGoalDeadline = dataForDay.filterIsInstance<DisplayGoalDeadline>().isNotEmpty(),
            hasGoalStart = dataForDay.filterIsInstance<DisplayGoalStart>().isNotEmpty(),
            hasGoalComplete = dataForDay.filterIsInstance<DisplayGoalComplete>().isNotEmpty(),
            hasGoalPaused = dataForDay.filterIsInstance<DisplayGoalPaused>().isNotEmpty(),
            hasGoalFail = dataForDay.filterIsInstance<DisplayGoalFail>().isNotEmpty(),
            hasGoalAbandoned = dataForDay.filterIsInstance<DisplayGoalAbandoned>().isNotEmpty(),
            hasStarred = dataForDay.filterIsInstance<DisplayStarred>().isNotEmpty(),
            onDayClicked = onDayClicked
        )
    }

    fun setData(goals: List<Goal>, posts: List<Post>) {
        data.clear()
        posts.forEach { post ->
            val creationDate = DateTime(post.utcCreationTime).withTimeAtStartOfDay().millis
            // Keyed by the post's creation day; a starred post adds both DisplayPost and
            // DisplayStarred to that day.
            data[creationDate] = (data[creationDate] ?: arrayListOf()).also { dayList ->
                dayList.add(DisplayPost)
                if (post.isStarred) dayList.add(DisplayStarred)
            }
        }
        goals.forEach { goal ->
            val startDate = DateTime(goal.utcCreationTime).withTimeAtStartOfDay().millis
            val endDate = goal.endDate.withTimeAtStartOfDay().millis
            val deadline = goal.deadline.millis
            // May be null, in which case the goal gets start and end markers but no duration band.
            val duration = GoalDuration[goal.duration]

            data[startDate] = (data[startDate] ?: arrayListOf()).also { dayList ->
                dayList.add(DisplayGoalStart)
            }

            when {
                // Only the first matching state adds a marker. Completed and paused use endDate,
                // while failed and ongoing use deadline. A goal with none of these states gets
                // only its start marker.
                goal.isCompleted -> {
                    data[endDate] = (data[endDate] ?: arrayListOf()).also { dayList ->
                        dayList.add(DisplayGoalComplete)
                    }
                }
                goal.isFailed -> {
                    data[deadline] = (data[deadline] ?: arrayListOf()).also { dayList ->
                        dayList.add(DisplayGoalFail)
                    }
                }
                goal.isOngoing -> {
                    data[deadline] = (data[deadline] ?: arrayListOf()).also { dayList ->
                        dayList.add(DisplayGoalDeadline)
                    }
                }
                goal.isPaused -> {
                    data[endDate] = (data[endDate] ?: arrayListOf()).also { dayList ->
                        dayList.add(DisplayGoalPaused)
                    }
                }
            }

            // Covers startDate through endDate inclusive; for example, a start on the 3rd and an
            // end on the 5th band the 3rd, 4th and 5th. If endDate precedes startDate, nothing is
            // added.
            var date = DateTime(startDate)
            while (date.isBefore(endDate) || date.isEqual(endDate)) {
                data[date.withTimeAtStartOfDay().millis] = (data[date.withTimeAtStartOfDay().millis] ?: arrayListOf()).also { dayList ->
                    // Add goal duration
                    if (duration != null) {
                        dayList.add(DisplayGoalDuration(duration))
                    }
                }
                date = date.plusDays(1)
            }
        }
    }

    // Replaces the shared DateTime's date with the cell's date, then truncates to midnight in the
    // default zone, matching the keys setData stores.
    private fun getTimestamp(day: CalendarDay) = dateTime.withYear(day.date.year)
        .withMonthOfYear(day.date.monthValue)
        .withDayOfMonth(day.date.dayOfMonth)
        .startOfDayMillis()

    private interface DisplayItem

    private class DisplayGoalDuration(val goalDuration: GoalDuration) : DisplayItem
    private object DisplayPost : DisplayItem
    private object DisplayGoalStart : DisplayItem
    private object DisplayGoalComplete : DisplayItem
    private object DisplayGoalFail : DisplayItem
    private object DisplayGoalDeadline : DisplayItem
    private object DisplayGoalAbandoned : DisplayItem
    private object DisplayGoalPaused : DisplayItem
    private object DisplayStarred : DisplayItem

    private fun DateTime.startOfDayMillis() = withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay().millis

    companion object {
        /**
         * Its date is always overwritten and its time truncated, so only its zone affects the
         * result.
         */
        private val dateTime = DateTime()
    }
}
