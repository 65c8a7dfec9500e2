/*
 * Lists the preset goal lengths, each with the Joda period stored on a goal, the number shown as
 * top text, and string and color resource ids for the label and the background.
 */
package com.brarora.androidapp.krush.domain.model

import com.brarora.androidapp.krush.R
import org.joda.time.Period

enum class GoalDuration (val period: Period,
                         val topText: String,
                         val bottomText: Int,
                         val backgroundColor: Int) {
    ONE_WEEK(Period("p1w"), "1", R.string.week, R.color.duration_1_week),
    TWO_WEEKS(Period("p2w"), "2", R.string.weeks, R.color.duration_2_weeks),
    ONE_MONTH(Period("p1m"), "1", R.string.month, R.color.duration_1_month),
    THREE_MONTHS(Period("p3m"), "3", R.string.months, R.color.duration_3_months),
    SIX_MONTHS(Period("p6m"), "6", R.string.months, R.color.duration_6_months),
    ONE_YEAR(Period("p1y"), "1", R.string.year, R.color.duration_1_year),
    TWO_YEARS(Period("p2y"), "2", R.string.years, R.color.duration_2_years),
    FIVE_YEARS(Period("p5y"), "5", R.string.years, R.color.duration_5_years);

    companion object {
        /**
         * Looks each value up by Period equality, which compares each field, so a period built as
         * 7 days does not match ONE_WEEK; any period with no match returns null.
         */
        operator fun get(period: Period): GoalDuration? {
            for (item in values()) {
                if (item.period == period)
                    return item
            }
            return null
        }
    }
}
