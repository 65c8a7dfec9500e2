/*
 * Paused status that records only when the pause happened. Goal uses that time for statusTime and
 * as the end date's day, and a paused goal never counts as failed past its deadline.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

class GoalPaused (val time: Long)
        : GoalCompletionStatus(CompletionStatus.PAUSED) {

        /**
         * The time is the only parceled field, and createFromParcel reads it straight back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeLong(time)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<GoalPaused> {
                override fun createFromParcel(parcel: Parcel): GoalPaused {
                        return GoalPaused(parcel.readLong())
                }

                override fun newArray(size: Int): Array<GoalPaused?> {
                        return arrayOfNulls(size)
                }
        }
}
