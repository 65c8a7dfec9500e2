/*
 * Fills each month header with a capitalized month name and year. It also orders the weekday row
 * by the user's week-start setting, writing into CalendarMonthContainer views.
 */
package com.brarora.androidapp.krush.presentation.calendar

import android.view.View

import com.brarora.androidapp.krush.presentation.brisk.view.WeekdayListView
import com.brarora.androidapp.krush.util.UserConfig
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder

import java.util.Locale

class CalendarHeaderBinder(
    private val userConfig: UserConfig = UserConfig()
) : MonthHeaderFooterBinder<CalendarMonthContainer> {

    override fun create(view: View) = CalendarMonthContainer(view)

    override fun bind(container: CalendarMonthContainer, month: CalendarMonth) {
        // The enum name is lowercased and its first letter titlecased, so MARCH becomes March,
        // then the year is appended after a space.
        container.header.text = "${month.yearMonth.month.name
            .lowercase(Locale.getDefault())
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        } ${month.year}"

        // Starts on Monday when the user config says so, otherwise on Sunday.
        container.weekDayList.setStartWeekday(
            if (userConfig.weekStartsOnMonday()) WeekdayListView.FirstWeekDay.MON else WeekdayListView.FirstWeekDay.SUN)
    }
}
