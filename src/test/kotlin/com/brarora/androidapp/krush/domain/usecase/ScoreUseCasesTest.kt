/*
 * Checks the score use cases against a stubbed remote config. Each use case is built with a
 * Weights map and invoked on a model. It must return a base time plus every count multiplied by
 * the weight read under that count's own key. Post and comment scores share the postScoreWeight_
 * keys. Goals use goalScoreWeight_ keys, and their base is the later of creation time and last
 * post time.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalOngoing
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Explore and comment ordering: creation time plus each count times its own remote weight. */
@RunWith(RobolectricTestRunner::class)
class ScoreUseCasesTest {

    /** Remote weights by key; a key the use case should not read fails the test. */
    private class Weights(private val longs: Map<String, Long>) : RemoteConfigManager {
        /**
         * Only listed keys resolve, and reading any other key throws. A use case that asks for an
         * unexpected weight therefore fails the test instead of scoring with some default.
         */
        override fun getLong(key: String) = longs[key] ?: error("unexpected key $key")
        /**
         * No score here may read a string, boolean or int setting, so each of these getters throws
         * on any key.
         */
        override fun getString(key: String) = error("unexpected key $key")
        override fun getBoolean(key: String) = error("unexpected key $key")
        override fun getInt(key: String) = error("unexpected key $key")
    }

    /**
     * Builds count previews whose id and handle differ, so the set keeps count entries and its
     * size is the count the use case weighs.
     */
    private fun previews(count: Int) = (1..count).map { UserPreview("u$it", "", "h$it", false) }.toHashSet()

    @Test
    fun postAndCommentScoresWeighEachCountByItsOwnKey() {
        // Weights of distinct powers of ten, so a count read against the wrong key shows in its digit.
        val weights = Weights(mapOf(
            "postScoreWeight_streak" to 1L,
            "postScoreWeight_likes" to 10L,
            "postScoreWeight_comments" to 100L,
            "postScoreWeight_authorFollowers" to 1_000L,
            "postScoreWeight_goalPostCount" to 10_000L))
        val post = Post("a", "ada", "", 5, NoMedia, "content", goalUuid = "g", goalName = "Run",
            goalDuration = Period.weeks(2), category = Category.FITNESS, isShadowBanned = false,
            likes = previews(3), comments = previews(4), goalPostCount = 6, streak = 2,
            visibility = Visibility.PUBLIC, utcCreationTime = 1_000_000_000L)
        // Read digit by digit from the right: streak 2 × 1, likes 3 × 10, comments 4 × 100, the 5
        // passed fourth × 1,000 under authorFollowers, and goalPostCount 6 × 10,000. These are
        // added to the creation time 1,000,000,000.
        assertEquals(1_000_065_432L, CalculatePostScoreUseCase(weights)(post))

        // Comments reuse the post like weight.
        val comment = Comment("a", "ada", "", "nice", false, post.uuid, likes = previews(2), utcCreationTime = 500L)
        // 500 plus 2 likes × 10 gives 520.
        assertEquals(520L, CalculateCommentScoreUseCase(weights)(comment))
    }

    @Test
    fun goalScoreStartsFromTheNewerOfCreationAndLastPost() {
        val weights = Weights(mapOf(
            "goalScoreWeight_likes" to 10L,
            "goalScoreWeight_comments" to 100L,
            "goalScoreWeight_goalPostCount" to 1_000L))
        // Only lastPostTimestamp varies between calls. Creation time stays 5,000, with three
        // posts, one like and two comments.
        fun goal(lastPost: Long) = Goal("a", "ada", "", "Run", NoMedia, emptyMap(), Period.weeks(2),
            completionStatus = GoalOngoing, category = Category.FITNESS, posts = listOf("p1", "p2", "p3"),
            likes = previews(1), comments = previews(2), visibility = Visibility.PUBLIC,
            lastPostTimestamp = lastPost, utcCreationTime = 5_000L)
        val score = CalculateGoalScoreUseCase(weights)
        // The 3,210 is 3 posts × 1,000 + 2 comments × 100 + 1 like × 10. A last post at 0 is older
        // than creation, so 5,000 is the base.
        assertEquals(5_000L + 3_210L, score(goal(lastPost = 0L)))
        // A last post at 9,000 is newer than creation at 5,000, so it replaces the base.
        assertEquals(9_000L + 3_210L, score(goal(lastPost = 9_000L)))
    }
}
