/*
 * Holds a media URL and its type, written to a Parcel as two strings and rebuilt by CREATOR in
 * that order.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

open class Media(val url: String, val mediaType: MediaType) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(url)
            writeString(mediaType.name)
        }
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<Media> {
        /**
         * Reads in write order; valueOf throws on a name that is no MediaType constant.
         */
        override fun createFromParcel(parcel: Parcel) = Media(parcel.readString(), MediaType.valueOf(parcel.readString()))

        override fun newArray(size: Int) = arrayOfNulls<Media>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = Creator()
    }
}
