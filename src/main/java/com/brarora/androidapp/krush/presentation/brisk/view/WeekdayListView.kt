/*
 * Labels the seven TextView children of an inflated row with weekday names from FirstWeekDay,
 * rotated so that the row starts at a chosen day. The start is read once from the firstWeekday XML
 * attribute and can be changed later through setStartWeekday.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.brarora.androidapp.krush.R
import kotlinx.android.synthetic.main.view_weekday_list.view.*

class WeekdayListView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    // The constant names double as label text, and their order defines the weekly cycle used by
    // setupWeekdays.
    enum class FirstWeekDay {
        MON,
        TUE,
        WED,
        THU,
        FRI,
        SAT,
        SUN
    }

    private var firstWeekday = FirstWeekDay.MON

    init {
        inflate(context, R.layout.view_weekday_list, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeekdayListView)
        // The firstWeekday attribute is read as a FirstWeekDay ordinal, defaulting to 0 (MON). A value
        // outside 0..6 throws at values()[this].
        typedArray.getInt(R.styleable.WeekdayListView_firstWeekday, 0).apply {
            firstWeekday = FirstWeekDay.values()[this]
            setupWeekdays(this)
        }
        typedArray.recycle()
    }

    private fun setupWeekdays(firstWeekdayIndex: Int) {
        val weekdays = FirstWeekDay.values().map { it.name }
        // Example with firstWeekdayIndex 5: slot 0 gets SAT, slot 1 gets SUN, and slot 2 wraps
        // through (5 + 2) % 7 = 0 to MON.
        for (i in 0..6) {
            val index = (firstWeekdayIndex + i) % 7
            // Each of the first seven children of root must be a TextView, or the cast throws.
            root.getChildAt(i).apply {
                (this as TextView).text = weekdays[index]
            }
        }
    }

    fun setStartWeekday(firstWeekday: FirstWeekDay) {
        setupWeekdays(FirstWeekDay.values().indexOf(firstWeekday))
    }
}
