/*
 * Date helpers on Joda-Time: day checks relative to now, approximate conversion of ISO-8601 period
 * strings, and short relative or day-month labels.
 */
package com.brarora.androidapp.krush.util.brisk.tools

import com.github.marlonlom.utilities.timeago.TimeAgo
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Period

/**
 * Epoch milliseconds, which are the same whatever the default time zone.
 */
fun getUTCTime() = DateTime.now().millis

fun DateTime.isToday(): Boolean {
    // Both sides are cut to midnight first, so the count is whole calendar days: 0 means today, 1
    // means yesterday and -1 means tomorrow.
    return Days.daysBetween(this.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).days == 0
}

fun DateTime.isYesterday(): Boolean {
    return Days.daysBetween(this.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).days == 1
}

fun DateTime.isTomorrow(): Boolean {
    return Days.daysBetween(this.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).days == -1
}

fun String.parsePeriodInDays(): Int {
    val period = Period.parse(this)
    // Months count as 30 days and years as 365, and time fields are ignored, so "P1Y2M" gives 425.
    return period.days + period.weeks * 7 + period.months * 30 + period.years * 365
}

fun String.parsePeriodInMonths(): Int {
    val period = Period.parse(this)
    // Each field is divided separately with truncation, so "P45D" gives 1 and "P3W" gives 0.
    return period.days / 30 + period.weeks / 4 + period.months + period.years * 12
}

fun getDateString(dateTime: DateTime) =
        dateTime.dayOfMonth.toString() + " " + getMonthString(dateTime.monthOfYear)

fun getTimeAgoString(dateTime: DateTime): String {
    // Times within the last two days, including future ones, get relative text; older ones get
    // "day month".
    return if (dateTime.isAfter(DateTime.now().minusDays(2))) {
        TimeAgo.using(dateTime.millis)
    } else {
        getDateString(dateTime)
    }
}

/**
 * Any month outside 1 to 12 falls back to "Jan".
 */
fun getMonthString(month: Int): String {
    val monthString: String
    when (month) {
        1 -> monthString = "Jan"
        2 -> monthString = "Feb"
        3 -> monthString = "Mar"
        4 -> monthString = "Apr"
        5 -> monthString = "May"
        6 -> monthString = "Jun"
        7 -> monthString = "Jul"
        8 -> monthString = "Aug"
        9 -> monthString = "Sep"
        10 -> monthString = "Oct"
        11 -> monthString = "Nov"
        12 -> monthString = "Dec"
        else -> monthString = "Jan"
    }

    return monthString
}
