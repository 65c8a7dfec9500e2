package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime
import com.brarora.androidapp.krush.util.cache.CurrentUserPreviewCache

/** A small version of [User] to hold essential user data **/
data class UserPreview(
    /** User UUID **/
    val userUuid: String,

    /** The user picture **/
    val userPicture: String,

    /** The user handle **/
    val userHandle: String,

    /** User shadow ban status **/
    val userShadowBanned: Boolean,

    /** The UTC Coordinated timestamp (local timezone doesn't matter) with regards to when
     * this preview was made **/
    val timeStamp: Long = getUTCTime()
) : Parcelable {

    /** Empty preview stamped with the current time **/
    @Suppress("unused")
    constructor(): this("", "", "", false)


    override fun describeContents(): Int = 0
    /**
     * Parcel is positional: this write order must match the read order in CREATOR.createFromParcel
     * exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(userUuid)
            writeString(userPicture)
            writeString(userHandle)
            // Boolean goes out as an int; any nonzero value reads back as true.
            writeInt(if(userShadowBanned) 1 else 0)
            writeLong(timeStamp)
        }
    }

    companion object {

        @JvmField val CREATOR = object : Parcelable.Creator<UserPreview> {
            // readString()!! throws if a null string was written; writeToParcel only writes these
            // non-null fields.
            override fun createFromParcel(parcel: Parcel) =
                UserPreview(
                    userUuid = parcel.readString()!!,
                    userPicture = parcel.readString()!!,
                    userHandle = parcel.readString()!!,
                    userShadowBanned = parcel.readInt() != 0,
                    timeStamp = parcel.readLong()
                )
            override fun newArray(size: Int): Array<UserPreview?> = arrayOfNulls(size)
        }

        private val userRepository = UserRepository.default

        private val cache = CurrentUserPreviewCache()

        /** Preview of the current user from the local cache, stamped with the current time **/
        fun currentUser(): UserPreview {
            // Load the cache before the lookup so the entry for the current user is present.
            cache.loadLocal()
            // Throws NullPointerException if there is no current user UUID or the cache has no
            // entry for it.
            val uuid = userRepository.getCurrentUserUuid()!!
            val value = cache[uuid]!!
            // Restamp so timeStamp is the time of this call, not when the entry was cached.
            return value.copy(timeStamp = getUTCTime())
        }
    }
}
