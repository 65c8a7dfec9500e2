/*
 * Single empty Media (blank URL, type NONE) used where no media exists; it parcels only a marker
 * int, and its Creator returns this same object instead of building a new one.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

object NoMedia : Media("", MediaType.NONE), Parcelable {

    @JvmField
    val CREATOR: Parcelable.Creator<NoMedia> = Creator()

    class Creator : Parcelable.Creator<NoMedia> {
        override fun createFromParcel(parcel: Parcel): NoMedia {
            parcel.readInt() //redundant information
            return NoMedia
        }

        override fun newArray(size: Int): Array<NoMedia?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1) //marker only, the value is ignored when reading
    }
}
