/*
 * Holds the failure status: content, media and the time it was recorded. Goal uses that time only
 * for statusTime, because a failed goal's endDate is its deadline.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

class GoalFailed (
        val content: String,
        val media: Media,
        val time: Long
) : GoalCompletionStatus(CompletionStatus.FAILED) {

        /**
         * Uses the same layout as GoalCompleted (string, parcelable media, long), and
         * createFromParcel must read the fields in that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(content)
                parcel.writeParcelable(media, flags)
                parcel.writeLong(time)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<GoalFailed> {
                override fun createFromParcel(parcel: Parcel): GoalFailed {
                        return GoalFailed(
                                parcel.readString(),
                                parcel.readParcelable(GoalFailed::class.java.classLoader),
                                parcel.readLong()
                        )
                }

                override fun newArray(size: Int): Array<GoalFailed?> {
                        return arrayOfNulls(size)
                }
        }
}
