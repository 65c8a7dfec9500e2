/*
 * Records one notification event as a Log entry with an id and creation time: which action an
 * author took, on what target, and the destination it points to. writeToParcel and the Creator
 * must keep the same field order, since reading a Parcel is positional.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.brarora.androidapp.krush.domain.model.brisk.base.Log
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime

/**
 * When uuid and utcCreationTime are omitted, a fresh KSUID and the current UTC time fill them, so
 * each new notification gets its own id and timestamp.
 */
data class Notification(val action: NotificationAction,
                        val target: NotificationTarget,
                        val destination: Destination,
                        val authorUuid: String,
                        val authorHandle: String,
                        val authorImage: String,
                        val destinationUuid: String,
                        override val uuid: String = getKsuid(),
                        override val utcCreationTime: Long = getUTCTime()) : Log(utcCreationTime, uuid) {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(action.name)
            writeString(target.name)
            writeString(destination.name)
            writeString(authorUuid)
            writeString(authorHandle)
            writeString(authorImage)
            writeString(destinationUuid)
            writeString(uuid)
            writeLong(utcCreationTime)
        }
    }

    class Creator : Parcelable.Creator<Notification> {
        /**
         * Passes the stored uuid and time positionally, so an unparcelled copy keeps its original
         * id and timestamp rather than new defaults; valueOf throws on an unknown enum name.
         */
        override fun createFromParcel(parcel: Parcel) = Notification(
                NotificationAction.valueOf(parcel.readString()),
                NotificationTarget.valueOf(parcel.readString()),
                Destination.valueOf(parcel.readString()),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong())

        override fun newArray(size: Int) = arrayOfNulls<Notification>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = Creator()
    }
}
