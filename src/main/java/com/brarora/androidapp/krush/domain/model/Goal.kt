/*
 * Models a user's goal with its author, content, social lists and timing, and derives its state
 * and dates from the stored completion status and the current clock. The deadline is midnight of
 * the creation day plus the base duration, every duration extension and all pause time. The
 * failure, remaining-days and end-date values are all read from that deadline. Goal is also
 * Parcelable: writeToParcel emits the fields in constructor order, and CREATOR reads them back in
 * the same order using private Parcel helpers for the counted lists, the map and the enums. Any
 * field change must therefore be made in both places.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.domain.model.brisk.base.NamedLog
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime
import com.brarora.androidapp.krush.util.brisk.tools.parsePeriodInDays
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Period

/**
 * uuid and utcCreationTime default to a fresh id and the current UTC time, so restoring an
 * existing goal, as CREATOR does, must pass both explicitly.
 */
open class Goal (val authorUuid: String,
                 val authorHandle: String,
                 val authorProfilePicture: String,
                 override val name: String,
                 val media: Media,
                 val description: Map<GoalDescriptionHeader, String>,
                 val duration: Period,
                 val durationExtensions: List<Period> = emptyList(),
                 val pauseExtensions: List<Long> = emptyList(),
                 val completionStatus: GoalCompletionStatus,
                 val category: Category,
                 val posts: List<String>,
                 val likes: HashSet<UserPreview>,
                 val comments: HashSet<UserPreview>,
                 val visibility: Visibility,
                 val lastPostTimestamp: Long,
                 override val uuid: String = getKsuid(),
                 override val utcCreationTime: Long = getUTCTime())
    : NamedLog(name, utcCreationTime, uuid) {

    val isPrivate get() =
        visibility == Visibility.PRIVATE

    /**
     * Leaves out an ongoing goal whose deadline has passed, because isFailed counts that as
     * failure; the clock is read again on each access.
     */
    val isOngoing get() =
        completionStatus is GoalOngoing && !isFailed

    val isPaused get() =
        completionStatus is GoalPaused

    val isCompleted get() =
        completionStatus is GoalCompleted

    /**
     * A stored GoalFailed status, or an ongoing goal past its deadline. Completed or paused goals
     * never count as failed here.
     */
    val isFailed get() =
        completionStatus is GoalFailed || (isPastDeadline && !isCompleted && !isPaused)

    /**
     * Reads the current clock on every call, so the result can change while the object stays the
     * same.
     */
    val isPastDeadline get() =
        DateTime.now().isAfter(deadline)


    /**
     * An ongoing goal has no status time, so the creation time is returned instead.
     */
    val statusTime get() =
        when (completionStatus) {
            is GoalCompleted -> completionStatus.time
            is GoalFailed -> completionStatus.time
            is GoalPaused -> completionStatus.time
            is GoalOngoing -> utcCreationTime
        }

    /**
     * When extensions exist, only the most recent one is used, not a sum; otherwise the base
     * duration is used. Both are converted by parsePeriodInDays.
     */
    val countdownMaxDays: Int get() {
        if (durationExtensions.isEmpty()) {
            return duration.toString().parsePeriodInDays()
        }

        return durationExtensions.last().toString().parsePeriodInDays()
    }

    /**
     * Example: if parsing gives 30 days for the duration and 7 for the only extension, and the
     * pauses add up to 36 hours (truncated to 1 day), the deadline is 38 days after midnight of
     * the creation day in the default time zone.
     */
    val deadline get() =
            DateTime(utcCreationTime)
                .withTimeAtStartOfDay()
                .plusDays(getTotalDuration())

    /**
     * Both ends are midnights, so this is 0 on the deadline's own day and negative once it has
     * passed.
     */
    fun daysRemaining() =
        Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), deadline).days

    /**
     * Completed and paused goals end on the day their status was recorded; failed and ongoing
     * goals end at the computed deadline, even when the failure was stored earlier.
     */
    val endDate: DateTime get() {
        return when (completionStatus) {
            is GoalCompleted ->
                DateTime(completionStatus.time).withTimeAtStartOfDay()

            is GoalPaused ->
                DateTime(completionStatus.time).withTimeAtStartOfDay()

            is GoalFailed ->
                deadline

            is GoalOngoing -> deadline
        }
    }


    private fun getTotalDuration(): Int =
        duration.toString().parsePeriodInDays() + getExtensionDays() + getPauseExtensionDays()

    /**
     * Sums every extension, unlike countdownMaxDays, which reads only the last one; an empty list
     * gives 0.
     */
    private fun getExtensionDays() =
        durationExtensions.fold(0) { i, it -> i + it.toString().parsePeriodInDays() }

    // Pause extensions are kept in milliseconds
    private fun getPauseExtensionDays() =
        pauseExtensions.fold(0L, { s, it -> s + it})
            .run { TimeUnit.MILLISECONDS.toDays(this).toInt() }


    /**
     * The order of these writes is the wire format; CREATOR must read in exactly this sequence or
     * every later value shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authorUuid)
        parcel.writeString(authorHandle)
        parcel.writeString(authorProfilePicture)
        parcel.writeString(name)
        // writeParcelable also records the class name, which lets readParcelable rebuild media and
        // the status subtype with Goal's class loader.
        parcel.writeParcelable(media, flags)

        // Keys are written without a class name, so readDescription must read them through
        // GoalDescriptionHeader.CREATOR.
        parcel.writeInt(description.size)
        for ((key, value) in description) {
            key.writeToParcel(parcel, flags)
            parcel.writeString(value)
        }

        parcel.writeSerializable(duration)

        // Each list is prefixed by its count so the reader knows how many entries follow; an empty
        // list writes only 0.
        parcel.writeInt(durationExtensions.size)
        for (item in durationExtensions) {
            parcel.writeSerializable(item)
        }

        parcel.writeInt(pauseExtensions.size)
        for (item in pauseExtensions)
            parcel.writeLong(item)

        parcel.writeParcelable(completionStatus, flags)
        // Enums travel as their names and are restored with valueOf, which throws
        // IllegalArgumentException if the name is not known on the reading side.
        parcel.writeString(category.name)
        parcel.writeStringList(posts)

        // UserPreview entries carry no class name, so readUserPreviewList reads them back through
        // UserPreview.CREATOR.
        parcel.writeInt(likes.size)
        for (item in likes)
            item.writeToParcel(parcel, flags)

        parcel.writeInt(comments.size)
        for (item in comments)
            item.writeToParcel(parcel, flags)

        parcel.writeString(visibility.name)

        parcel.writeLong(lastPostTimestamp)
        parcel.writeString(uuid)
        parcel.writeLong(utcCreationTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Goal> = object : Parcelable.Creator<Goal> {
            override fun createFromParcel(parcel: Parcel): Goal {
                return Goal(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(Goal::class.java.classLoader),
                    parcel.readDescription(),
                    parcel.readSerializable() as Period,
                    parcel.readPeriodList(),
                    parcel.readLongList(),
                    parcel.readParcelable(Goal::class.java.classLoader),
                    Category.valueOf(parcel.readString()!!),
                    parcel.createStringArrayList(),
                    parcel.readUserPreviewList(),
                    parcel.readUserPreviewList(),
                    parcel.readVisibility(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readLong())
            }

            override fun newArray(size: Int) = arrayOfNulls<Goal>(size)
        }

        private fun Parcel.readDescription() :Map<GoalDescriptionHeader, String> {
            val map = mutableMapOf<GoalDescriptionHeader, String>()
            val size = readInt()
            for (i in 0 until size) {
                // Kotlin evaluates arguments left to right, so the key is read before its value,
                // matching the write order.
                map.put(GoalDescriptionHeader.CREATOR.createFromParcel(this), readString())
            }
            return map
        }

        /**
         * The range 0 until readInt() is built once, so the count is read a single time before the
         * loop reads that many entries.
         */
        private fun Parcel.readPeriodList() : List<Period> =
            mutableListOf<Period>()
                .apply { for (i in 0 until readInt()) { add(readSerializable() as Period) } }

        private fun Parcel.readLongList() : List<Long> =
            mutableListOf<Long>()
                .apply { for (i in 0 until readInt()) { add(readLong()) } }

        /**
         * Inside apply, this is the HashSet, so this@readUserPreviewList is needed to pass the
         * Parcel.
         */
        private fun Parcel.readUserPreviewList() : HashSet<UserPreview> =
            HashSet<UserPreview>()
                .apply { for (i in 0 until readInt()) { add(UserPreview.CREATOR.createFromParcel(this@readUserPreviewList)) } }

        private fun Parcel.readVisibility() =
            Visibility.valueOf(readString())
    }
}
