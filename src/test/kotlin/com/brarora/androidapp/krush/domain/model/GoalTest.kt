/*
 * Tests how a Goal derives its deadline, days remaining, countdown length, end date and status
 * from its timing, its status and the clock. Each test runs with UTC as the default zone and fixes
 * Joda's clock where a check depends on "now". tearDown puts back the system clock and the saved
 * zone, so later tests see neither change. Every goal is created at 2021-01-10T18:00Z, so day
 * counts start from midnight on 10 January.
 */
package com.brarora.androidapp.krush.domain.model

import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.Period
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** A goal's deadline, countdown and status, derived from its timing and the clock. */
@RunWith(RobolectricTestRunner::class)
class GoalTest {

    /**
     * This is captured when the test instance is created, before setUp switches to UTC.
     */
    private val zone = DateTimeZone.getDefault()

    @Before
    fun setUp() = DateTimeZone.setDefault(DateTimeZone.UTC)

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        DateTimeZone.setDefault(zone)
    }

    private fun at(iso: String) = DateTime.parse(iso).millis

    /**
     * The last two arguments are the uuid "g1" and the creation time. The times given are read as
     * ISO periods and millisecond pause lengths.
     */
    private fun goal(status: GoalCompletionStatus = GoalOngoing, duration: String = "P2W",
                     extensions: List<String> = emptyList(), pauses: List<Long> = emptyList()) =
        Goal("a", "ada", "", "Run", NoMedia, emptyMap(), Period.parse(duration), extensions.map { Period.parse(it) },
            pauses, status, Category.FITNESS, emptyList(), hashSetOf(), hashSetOf(), Visibility.PUBLIC, 0L,
            "g1", at("2021-01-10T18:00Z"))

    @Test
    fun deadlineAddsExtensionsAndWholeDaysOfSummedPauses() {
        // There are two pauses of 36 hours each, and only their 72-hour sum makes three whole
        // days.
        val dayAndAHalf = TimeUnit.HOURS.toMillis(36)
        val extended = goal(duration = "P1M", extensions = listOf("P1W", "P3D"), pauses = listOf(dayAndAHalf, dayAndAHalf))
        // From midnight of the creation day: 30 + 7 + 3 days, and 3 days of pauses (72 hours).
        assertEquals(at("2021-02-22T00:00Z"), extended.deadline.millis)
        DateTimeUtils.setCurrentMillisFixed(at("2021-02-17T09:00Z"))
        // The clock is set 4 days and 15 hours before the 22 February deadline, and 5 days remain.
        assertEquals(5, extended.daysRemaining())
        // The countdown spans the last extension alone, or the duration when there is none.
        assertEquals(3, extended.countdownMaxDays)
        // With no extensions, the P2W default counts down its full 14 days.
        assertEquals(14, goal().countdownMaxDays)
    }

    @Test
    fun statusFollowsTheClockUnlessCompletedOrPaused() {
        val ongoing = goal()
        // The deadline is 24 January at midnight, and this time is one hour before it. The goal is
        // ongoing, it ends at its deadline, and its status time is its creation time.
        DateTimeUtils.setCurrentMillisFixed(at("2021-01-23T23:00Z"))
        assertTrue(ongoing.isOngoing)
        assertFalse(ongoing.isFailed)
        assertEquals(ongoing.deadline, ongoing.endDate)
        assertEquals(ongoing.utcCreationTime, ongoing.statusTime)

        // One minute past the deadline, the goal is failed by the clock alone, even though its
        // stored status is still GoalOngoing.
        DateTimeUtils.setCurrentMillisFixed(at("2021-01-24T00:01Z"))
        assertFalse(ongoing.isOngoing)
        assertTrue(ongoing.isFailed)

        val statusTime = at("2021-01-20T15:00Z")
        // The clock is still past the deadline here. Even so, a paused or completed goal is not
        // failed, and it ends at midnight of its status day.
        val paused = goal(GoalPaused(statusTime))
        val completed = goal(GoalCompleted("done", NoMedia, statusTime))
        assertTrue(paused.isPaused && !paused.isFailed)
        assertTrue(completed.isCompleted && !completed.isFailed)
        for (ended in listOf(paused, completed)) {
            assertEquals(at("2021-01-20T00:00Z"), ended.endDate.millis)
            assertEquals(statusTime, ended.statusTime)
        }
        // An explicit failure still ends at the deadline, while statusTime gives the failure's own
        // time.
        val failed = goal(GoalFailed("gave up", NoMedia, statusTime))
        assertEquals(failed.deadline, failed.endDate)
        assertEquals(statusTime, failed.statusTime)
    }

    @Test
    fun durationAndStatusLookups() {
        // A duration read back from the database finds its picker entry; a same-length period in days does not.
        assertEquals(GoalDuration.TWO_WEEKS, GoalDuration[Period.parse("P2W")])
        assertNull(GoalDuration[Period.parse("P14D")])

        // from maps each CompletionStatus to its class. SUCCESS keeps content, media and time, and
        // PAUSED keeps only the time. ONGOING returns the shared GoalOngoing object.
        val media = Media("https://example.com/a.jpg", MediaType.IMAGE)
        val completed = GoalCompletionStatus.from(CompletionStatus.SUCCESS, 7L, "done", media) as GoalCompleted
        assertEquals(listOf<Any>("done", media, 7L), listOf(completed.content, completed.media, completed.time))
        assertTrue(GoalCompletionStatus.from(CompletionStatus.FAILED, 7L, "gave up", media) is GoalFailed)
        assertEquals(7L, (GoalCompletionStatus.from(CompletionStatus.PAUSED, 7L, "", NoMedia) as GoalPaused).time)
        assertSame(GoalOngoing, GoalCompletionStatus.from(CompletionStatus.ONGOING, 7L, "", NoMedia))
    }
}
