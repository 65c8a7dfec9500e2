/*
 * Singleton ongoing status; it carries no data, so parceling writes an int 1 and reading returns
 * the same instance.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

object GoalOngoing : GoalCompletionStatus(CompletionStatus.ONGOING) {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
        }

        override fun describeContents(): Int {
                return 0
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<GoalOngoing> {
                override fun createFromParcel(parcel: Parcel): GoalOngoing {
                        // Reads and discards that int so the parcel position stays aligned for the
                        // fields Goal reads next.
                        parcel.readInt()
                        return GoalOngoing
                }

                override fun newArray(size: Int): Array<GoalOngoing?> {
                        return arrayOfNulls(size)
                }
        }
}
