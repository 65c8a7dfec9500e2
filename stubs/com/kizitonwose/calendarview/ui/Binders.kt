// Stand-in for the kizitonwose CalendarView 0.x binder types (com.kizitonwose.calendarview.ui), as
// CalendarDayBinder, CalendarHeaderBinder and their containers implement them.
package com.kizitonwose.calendarview.ui

import android.view.View
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth

/** Holds the views of one day cell or month header, so binding does not look them up again. */
open class ViewContainer(val view: View)

/** Makes a container for each day cell view once, then binds it to every day the cell shows. */
interface DayBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, day: CalendarDay)
}

/** Makes a container for each month header view once, then binds it to every month it shows. */
interface MonthHeaderFooterBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, month: CalendarMonth)
}
