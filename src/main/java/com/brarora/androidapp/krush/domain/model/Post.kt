/*
 * Post holds one post together with its author, goal and engagement data, and moves it across
 * Android Parcels. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must always be changed
 * together. Collections travel as a count followed by their elements, booleans as 1 or 0, and
 * enums as their names. When they are not given, uuid comes from getKsuid() and utcCreationTime
 * from getUTCTime().
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader
import com.brarora.androidapp.krush.domain.model.brisk.base.Log
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime
import org.joda.time.Period

data class Post(
    val authorUuid: String,
    val authorHandle: String,
    val authorProfilePicture: String,
    val authorFollowers: Int,
    val media: Media,
    val content: String,
    val questions: Map<PostQuestionHeader, String> = emptyMap(),
    val goalUuid: String,
    val goalName: String,
    val goalDuration: Period,
    val category: Category,
    val isShadowBanned: Boolean,
    val isStarred: Boolean = false,
    val likes: HashSet<UserPreview> = HashSet(),
    val comments: HashSet<UserPreview> = HashSet(),
    val goalPostCount: Int,
    val streak: Int,
    val visibility: Visibility,
    override val uuid: String = getKsuid(),
    override val utcCreationTime: Long = getUTCTime()
) : Log(utcCreationTime, uuid), Parcelable {

    /**
     * Rebuilds a Post from a Parcel filled by writeToParcel; each read must match the write at the
     * same position, and !! throws if a string slot held null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, // authorUuid
        parcel.readString()!!, // authorHandle
        parcel.readString()!!, // authorProfilePicture
        parcel.readInt(), // authorFollowers
        parcel.readParcelable(Post::class.java.classLoader)!!, // media
        parcel.readString()!!,  // content
        mutableMapOf<PostQuestionHeader, String>().apply {
            // The count written first says how many header and answer pairs follow; a count of 0
            // skips the loop and leaves the map empty.
            val mapSize = parcel.readInt()
            for (i: Int in 0 until mapSize) {
                put(
                    PostQuestionHeader.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!
                )
            }
        },
        parcel.readString()!!, // goalUuid
        parcel.readString()!!, // goalName
        parcel.readSerializable() as Period, // goalDuration
        Category.valueOf(parcel.readString()!!), //category
        parcel.readInt() != 0, // isShadowbanned,
        parcel.readInt() != 0, // isStarred
        HashSet<UserPreview>().apply {
            // For example, two likes arrive as the int 2 followed by two UserPreview records,
            // which are read here in two loop passes.
            val likesSize = parcel.readInt()
            for (i: Int in 0 until likesSize) {
                add(UserPreview.CREATOR.createFromParcel(parcel))
            }
        }, // likes
        HashSet<UserPreview>().apply {
            val commentsSize = parcel.readInt()
            for (i: Int in 0 until commentsSize) {
                add(UserPreview.CREATOR.createFromParcel(parcel))
            }
        }, // comments
        parcel.readInt(), // goalPostCount,
        parcel.readInt(), // streak,
        Visibility.valueOf(parcel.readString()!!), // visibility,
        parcel.readString()!!, // uuid
        parcel.readLong() // utcCreationTime
    )

    /**
     * True for every media type except NONE.
     */
    fun hasMedia(): Boolean = media.mediaType != MediaType.NONE

    val isPrivate: Boolean get() = visibility == Visibility.PRIVATE

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authorUuid)
        parcel.writeString(authorHandle)
        parcel.writeString(authorProfilePicture)
        parcel.writeInt(authorFollowers)
        parcel.writeParcelable(media, flags)
        parcel.writeString(content)

        parcel.writeInt(questions.size)
        for ((key: PostQuestionHeader, value: String) in questions) {
            key.writeToParcel(parcel, flags)
            parcel.writeString(value)
        }

        parcel.writeString(goalUuid)
        parcel.writeString(goalName)
        // Period is written through Java serialization and cast back to Period when read.
        parcel.writeSerializable(goalDuration)
        // Enums are stored by name and read back with valueOf, which throws if no constant has
        // that name.
        parcel.writeString(category.name)
        // Booleans go out as ints, 1 for true and 0 for false; the reader treats any non-zero
        // value as true.
        parcel.writeInt(if (isShadowBanned) 1 else 0)
        parcel.writeInt(if (isStarred) 1 else 0)

        parcel.writeInt(likes.size)
        for (like: UserPreview in likes) {
            like.writeToParcel(parcel, flags)
        }

        parcel.writeInt(comments.size)
        for (comment: UserPreview in comments) {
            comment.writeToParcel(parcel, flags)
        }

        parcel.writeInt(goalPostCount)
        parcel.writeInt(streak)
        parcel.writeString(visibility.name)

        parcel.writeString(uuid)
        parcel.writeLong(utcCreationTime)
    }


    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Post> {
            override fun createFromParcel(parcel: Parcel): Post = Post(parcel)

            override fun newArray(size: Int): Array<Post?> = arrayOfNulls(size)
        }
    }
}
