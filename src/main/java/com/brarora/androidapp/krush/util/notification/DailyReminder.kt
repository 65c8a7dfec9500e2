/*
 * Time of day for one daily reminder; hour uses the 24-hour clock.
 */
package com.brarora.androidapp.krush.util.notification

data class DailyReminder(
    val hour: Int,
    val minute: Int
)
