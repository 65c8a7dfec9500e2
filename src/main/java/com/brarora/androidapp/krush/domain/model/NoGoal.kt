package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

import org.joda.time.Period

/***
 *  Null object that stands in where no goal exists.
 */
object NoGoal : Goal(
    "", "", "", "", NoMedia, mapOf(), Period.ZERO, listOf(), listOf(),
    GoalOngoing, Category.FITNESS, listOf(), HashSet(), HashSet(),
    Visibility.PRIVATE, 0L) {

    /**
     * Writes only a marker, so reading always yields this same singleton and identity checks still
     * hold.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1) //marker only, the value is ignored when reading
    }

    @JvmField
    val CREATOR: Parcelable.Creator<NoGoal> = Creator()

    class Creator : Parcelable.Creator<NoGoal> {
        override fun createFromParcel(parcel: Parcel): NoGoal {
            // Consumes the marker int so the parcel stays aligned for following fields.
            parcel.readInt() //redundant information
            return NoGoal
        }

        override fun newArray(size: Int): Array<NoGoal?> {
            return arrayOfNulls(size)
        }
    }
}
