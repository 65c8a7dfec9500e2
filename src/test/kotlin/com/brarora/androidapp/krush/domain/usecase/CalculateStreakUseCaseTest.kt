/*
 * Tests CalculateStreakUseCase, which is invoked as a function with a post list and a goal. Each
 * test sets the default zone and a fixed clock through now(), and tearDown restores both. The test
 * posts differ only in goal uuid and creation time, so only those two values can change the count.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalOngoing
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.Visibility
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.Period
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The streak a new post carries: consecutive days before today with a post on the same goal. */
@RunWith(RobolectricTestRunner::class)
class CalculateStreakUseCaseTest {

    /**
     * This is saved before now() changes the default zone, so tearDown can restore it.
     */
    private val zone = DateTimeZone.getDefault()

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        DateTimeZone.setDefault(zone)
    }

    private val goal = Goal("a", "ada", "", "Run", NoMedia, emptyMap(), Period.weeks(2),
        completionStatus = GoalOngoing, category = Category.FITNESS, posts = emptyList(), likes = hashSetOf(),
        comments = hashSetOf(), visibility = Visibility.PUBLIC, lastPostTimestamp = 0L, uuid = "g1")

    /**
     * Apart from the goal uuid and creation time, every post is identical.
     */
    private fun post(goalUuid: String, time: DateTime) = Post("a", "ada", "", 0, NoMedia, "content",
        goalUuid = goalUuid, goalName = "Run", goalDuration = Period.weeks(2), category = Category.FITNESS,
        isShadowBanned = false, goalPostCount = 0, streak = 0, visibility = Visibility.PUBLIC,
        utcCreationTime = time.millis)

    /**
     * The zone is set first, so the fixed noon is noon local to that zone. Day boundaries then
     * fall at that zone's midnights.
     */
    private fun now(zoneId: String, year: Int, month: Int, day: Int): DateTime {
        DateTimeZone.setDefault(DateTimeZone.forID(zoneId))
        DateTimeUtils.setCurrentMillisFixed(DateTime(year, month, day, 12, 0).millis)
        return DateTime.now()
    }

    @Test
    fun countsPastDaysOfThisGoalUpToTheFirstGap() {
        val today = now("UTC", 2021, 6, 10)
        val streak = CalculateStreakUseCase()
        // An empty post list gives a streak of 0.
        assertEquals(0, streak(emptyList(), goal))
        // Today's post does not count, nor does another goal's post on the gap day.
        val posts = listOf(
            post("g1", today),
            post("g1", today.minusDays(1).withHourOfDay(23)),
            post("g1", today.minusDays(2).withHourOfDay(0)),
            post("other", today.minusDays(3)),
            post("g1", today.minusDays(4)))
        // The post at 23:00 yesterday and the one at 00:00 two days ago are only 23 hours apart,
        // but they fall on separate days and both count. Three days ago has only another goal's
        // post, so the streak stops there at 2. The post from four days ago is not counted.
        assertEquals(2, streak(posts, goal))
    }

    @Test
    fun countsAcrossADaylightSavingChange() {
        // Berlin moved its clocks forward on 2021-03-28, a 23-hour day.
        val today = now("Europe/Berlin", 2021, 3, 29)
        // minusDays keeps local noon, so the two posts fall on 28 and 27 March, the first of them
        // the 23-hour day. Both must count.
        val posts = listOf(post("g1", today.minusDays(1)), post("g1", today.minusDays(2)))
        assertEquals(2, CalculateStreakUseCase()(posts, goal))
    }
}
