/*
 * Holds the success status: the closing content, its media and the time it was recorded, which
 * Goal uses for statusTime and endDate. It parcels content, media and time, and createFromParcel
 * reads them back in that order, so the two must change together.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

class GoalCompleted (
    val content: String,
    val media: Media,
    val time: Long
) : GoalCompletionStatus(CompletionStatus.SUCCESS) {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeParcelable(media, flags)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoalCompleted> {
        override fun createFromParcel(parcel: Parcel): GoalCompleted {
            return GoalCompleted(
                parcel.readString(),
                parcel.readParcelable(GoalCompleted::class.java.classLoader),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<GoalCompleted?> {
            return arrayOfNulls(size)
        }
    }
}
