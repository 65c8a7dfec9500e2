package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager

/**
 * Each weight is read on first use and kept for the life of this instance, so a later remote
 * config change needs a new instance.
 */
class CalculatePostScoreUseCase(
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default
) {

    // The weight of every incremental streak on the score
    private val streakMultiplier: Long by lazy {
        remoteConfigManager.getLong("postScoreWeight_streak")
    }

    // The weight of every incremental like on the score
    private val likesMultiplier: Long by lazy {
        remoteConfigManager.getLong("postScoreWeight_likes")
    }

    // The weight of every incremental comment on the score
    private val commentsMultiplier: Long by lazy {
        remoteConfigManager.getLong("postScoreWeight_comments")
    }

    // The weight of every incremental follower on the score
    private val authorFollowersMultiplier: Long by lazy {
        remoteConfigManager.getLong("postScoreWeight_authorFollowers")
    }

    // The weight of every incremental goal post on the score
    private val goalPostCountMultiplier: Long by lazy {
        remoteConfigManager.getLong("postScoreWeight_goalPostCount")
    }

    operator fun invoke(post: Post): Long {
        // Creation millis plus weighted counts, and a weight of 0 drops that factor. For example,
        // streak 4 at weight 3600000 adds four hours of recency.
        return post.utcCreationTime +
                post.streak * streakMultiplier +
                post.likes.size * likesMultiplier +
                post.comments.size * commentsMultiplier +
                post.authorFollowers * authorFollowersMultiplier +
                post.goalPostCount * goalPostCountMultiplier
    }
}
