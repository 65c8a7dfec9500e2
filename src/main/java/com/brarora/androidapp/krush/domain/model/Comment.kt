/*
 * Holds a comment's author details, content, parent reference and sets of users who liked or
 * commented, and passes its id and creation time up to Log. The class is Parcelable: writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must change together.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.domain.model.brisk.base.Log
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime

data class Comment(
    val authorUuid: String,
    val authorHandle: String,
    val authorProfilePicture: String,
    val content: String,
    val isShadowBanned: Boolean,
    val parent: String,
    val likes: HashSet<UserPreview> = hashSetOf(),
    val comments: HashSet<UserPreview> = hashSetOf(),
    override val uuid: String = getKsuid(),
    override val utcCreationTime: Long = getUTCTime()
) : Log(utcCreationTime, uuid), Parcelable {

    /**
     * Each readString is asserted non-null, so a null string at any of these positions throws
     * here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        HashSet<UserPreview>().apply {
            // Reads the count that writeToParcel wrote, then that many UserPreview records. A
            // count of 0 gives an empty set.
            repeat(parcel.readInt()) {
                add(UserPreview.CREATOR.createFromParcel(parcel))
            }
        },
        HashSet<UserPreview>().apply {
            repeat(parcel.readInt()) {
                add(UserPreview.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()!!,
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(authorUuid)
            writeString(authorHandle)
            writeString(authorProfilePicture)
            writeString(content)
            // The flag is stored as an int, 1 for true, and is read back as true for any nonzero
            // value.
            writeInt(if (isShadowBanned) 1 else 0)
            writeString(parent)

            writeInt(likes.size)
            likes.forEach { it.writeToParcel(parcel, flags) }

            writeInt(comments.size)
            comments.forEach { it.writeToParcel(parcel, flags) }

            writeString(uuid)
            writeLong(utcCreationTime)
        }

    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Comment> {
            override fun createFromParcel(parcel: Parcel) = Comment(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Comment>(size)
        }
    }
}
