/*
 * Holds the month title and weekday row, looked up once per header view so
 * CalendarHeaderBinder.bind can set them for each month.
 */
package com.brarora.androidapp.krush.presentation.calendar

import android.view.View
import android.widget.TextView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.view.WeekdayListView
import com.kizitonwose.calendarview.ui.ViewContainer

class CalendarMonthContainer(view: View) : ViewContainer(view) {

    val header = view.findViewById<TextView>(R.id.tvHeader)
    val weekDayList = view.findViewById<WeekdayListView>(R.id.wlvWeekdayList)
}
