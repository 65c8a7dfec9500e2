/*
 * Renders one day cell of the month calendar. Days outside the shown month are hidden. Days inside
 * it get their number, emphasis for today and for days with posts, goal event icons and up to four
 * coloured strips for ongoing goal durations. bind sets every visible part of the cell on each
 * call, so the previously bound state is overwritten.
 */
package com.brarora.androidapp.krush.presentation.calendar

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.dpToPx
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.ViewContainer

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@SuppressLint("SetTextI18n")
class CalendarDayContainer(view: View, val today: Long) : ViewContainer(view) {

    private val calendarDay: TextView = view.findViewById(R.id.tvDayOfMonth)
    private val durationsHost: LinearLayout = view.findViewById(R.id.ongoingDurations)
    private val deadline = view.findViewById<ImageView>(R.id.ivFinish)
    private val goalStart = view.findViewById<ImageView>(R.id.ivGoalStart)
    private val starred = view.findViewById<ImageView>(R.id.ivStarred)
    private val goalFail = view.findViewById<ImageView>(R.id.ivGoalFail)
    private val goalComplete = view.findViewById<ImageView>(R.id.ivGoalComplete)
    private val root = view.findViewById<LinearLayout>(R.id.root)

    companion object {
        // Shared template instant. bind only derives new immutable DateTime values from it, so it
        // never changes.
        private val dateTime = DateTime()
    }

    fun bind(
        day: CalendarDay,
        ongoingDurations: List<GoalDuration>,
        hasPost: Boolean,
        hasGoalDeadline: Boolean,
        hasGoalStart: Boolean,
        hasGoalComplete: Boolean,
        hasGoalPaused: Boolean,
        hasGoalFail: Boolean,
        hasGoalAbandoned: Boolean,
        hasStarred: Boolean,
        onDayClicked: (dateInMillis: Long) -> Unit,
    ) {
        // INVISIBLE rather than GONE keeps days from neighbouring months occupying their grid
        // slots.
        root.setVisibleIf(day.owner == DayOwner.THIS_MONTH, View.INVISIBLE)
        // Nothing else is bound for days outside the shown month.
        if (day.owner != DayOwner.THIS_MONTH) return
        // Month is set before day, so any day clamped in an intermediate step (the template's 31st
        // moved into a 30-day month) is then replaced by the real day. The result is midnight in
        // the default zone.
        val dateTime = dateTime
            .withYear(day.date.year)
            .withMonthOfYear(day.date.monthValue)
            .withDayOfMonth(day.date.dayOfMonth)
            .withZone(DateTimeZone.getDefault())
            .withTimeAtStartOfDay()

        with(calendarDay) {
            val dateAsMillis = dateTime.millis
            text = day.date.dayOfMonth.toString()
            // Only a day with no post that is not today stays plain sans-serif; either condition
            // makes it bold.
            setTypeface(if (!hasPost && dateAsMillis != today) Typeface.SANS_SERIF else Typeface.DEFAULT_BOLD)
            // Days with posts use full white text, all others a dimmed white.
            setTextColor(ContextCompat.getColor(context, if (hasPost) R.color.white else R.color.transparent_white))
            // For example, when dateAsMillis equals today the tint is R.color.highlight; every
            // other day is translucent.
            backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(if (dateAsMillis == today) R.color.highlight else R.color.translucent))
            // The whole cell is clickable and reports the start-of-day millis computed above.
            view.setOnClickListener {
                onDayClicked(dateAsMillis)
            }
        }
        deadline.setVisibleIf(hasGoalDeadline)
        goalComplete.setVisibleIf(hasGoalComplete)
        // Failed and abandoned goals share one icon.
        goalFail.setVisibleIf(hasGoalFail || hasGoalAbandoned)
        goalStart.setVisibleIf(hasGoalStart)
        starred.setVisibleIf(hasStarred)

        ongoingDurations.apply {
            // Clears strips from the previous bind before new ones are added.
            durationsHost.removeAllViews()
            // Durations are drawn in their natural sorted order, and anything after the fourth is
            // dropped.
            sorted().take(4).forEach { duration ->
                val durationView = ImageView(durationsHost.context)
                // Layout params only exist once the view has been attached
                durationView.post {
                    // The addView call below runs before this posted block, so the params already
                    // exist here and are widened to full width at 2 dp high.
                    durationView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    durationView.layoutParams.height = 2.dpToPx()
                    durationView.setBackgroundColor(BaseApplication.getColor(duration.backgroundColor))
                }
                durationsHost.addView(durationView)
            }
        }
    }
}
