// Stand-in for the kizitonwose CalendarView 0.x model classes (com.kizitonwose.calendarview.model), with the
// org.threeten.bp types the app passes: only the members CalendarDayContainer, CalendarDayBinder and
// CalendarHeaderBinder read.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/** Which month a cell's date belongs to, relative to the month the grid shows. */
enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }

/** One cell of a month grid: neighbouring months' days fill the first and last weeks. */
data class CalendarDay(val date: LocalDate, val owner: DayOwner)

/** One month of the calendar, handed to the month header binder. */
data class CalendarMonth(val yearMonth: YearMonth) {
    val year: Int
        get() = yearMonth.year
}
