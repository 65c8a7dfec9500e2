/*
 * Sealed base for the four goal states; each is Parcelable and tagged with its CompletionStatus.
 */
package com.brarora.androidapp.krush.domain.model

import android.os.Parcelable

sealed class GoalCompletionStatus(
        val status: CompletionStatus)
    : Parcelable {

    companion object {
        /**
         * Builds the subtype that matches status; ONGOING ignores every other argument, and PAUSED
         * keeps only time.
         */
        fun from(
            status: CompletionStatus,
            time: Long,
            content: String,
            media: Media
        ) =
            when (status) {
                CompletionStatus.SUCCESS -> GoalCompleted(content, media, time)
                CompletionStatus.FAILED -> GoalFailed(content, media, time)
                CompletionStatus.ONGOING -> GoalOngoing
                CompletionStatus.PAUSED -> GoalPaused(time)
            }
    }
}
