package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager

import kotlin.math.max

class CalculateGoalScoreUseCase(
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default
) {

    // The weight of every incremental like on the score
    private val likesMultiplier: Long by lazy {
        remoteConfigManager.getLong("goalScoreWeight_likes")
    }

    // The weight of every incremental comment on the score
    private val commentsMultiplier: Long by lazy {
        remoteConfigManager.getLong("goalScoreWeight_comments")
    }

    // The weight of every incremental number of goal posts on the score
    private val goalPostCountMultiplier: Long by lazy {
        remoteConfigManager.getLong("goalScoreWeight_goalPostCount")
    }

    operator fun invoke(goal: Goal): Long {
        // The base is the newer of creation time and last post, so posting to a goal refreshes its
        // recency. Each like, comment and post then adds its weight; for example, 2 likes at
        // weight 500 add 1000.
        return max(goal.utcCreationTime, goal.lastPostTimestamp) +
                goal.likes.size * likesMultiplier +
                goal.comments.size * commentsMultiplier +
                goal.posts.size * goalPostCountMultiplier
    }
}
