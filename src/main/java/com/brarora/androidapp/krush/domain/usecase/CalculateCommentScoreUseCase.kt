/*
 * Scores a comment as its creation time plus a remotely configured per-like weight, which is read
 * once on first use and then cached for this instance.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager

class CalculateCommentScoreUseCase(
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default
) {

    // The weight of every incremental like on the score
    private val likesMultiplier: Long by lazy {
        remoteConfigManager.getLong("postScoreWeight_likes")
    }

    operator fun invoke(comment: Comment): Long {
        // For example, creation time 1000, 3 likes and weight 50 give 1150.
        return comment.utcCreationTime + comment.likes.size * likesMultiplier
    }
}
