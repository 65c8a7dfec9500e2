package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post

import org.joda.time.DateTime

class CalculateStreakUseCase {
    operator fun invoke(userPosts: List<Post>, goal: Goal): Int {
        if (userPosts.isEmpty()) return 0

        val goalPosts = userPosts.filter { it.goalUuid == goal.uuid }
        // Groups this goal's posts by local start of day, so the keys match the day timestamps the
        // loop steps through.
        val postDays = mutableMapOf<Long, MutableList<Post>>()
        goalPosts.forEach {
            val dayTimestamp = DateTime(it.utcCreationTime).withTimeAtStartOfDay().millis
            postDays.getOrPut(dayTimestamp) { mutableListOf() }.add(it)
        }

        // Iterate the days backwards
        var days = 0
        // Walks back a calendar day at a time from today's start (not 24 hours, which misses the
        // local midnight across a daylight saving change) and stops at the first day with no post.
        // For example, posts on each of the three days before today give 3.
        var dayTimestamp = DateTime.now().withTimeAtStartOfDay().millis
        while (true) {

            // Only accept a single post per day
            if (postDays[DateTime(dayTimestamp).minusDays(1).withTimeAtStartOfDay().millis] == null) break

            // Count a post for a day
            ++days
            dayTimestamp = DateTime(dayTimestamp).minusDays(1).withTimeAtStartOfDay().millis
        }

        return days
    }
}
