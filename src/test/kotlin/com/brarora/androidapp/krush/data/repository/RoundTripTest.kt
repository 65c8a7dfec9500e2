/*
 * Checks that goals, posts and user comment paths written through the app's default repositories
 * read back unchanged. Each test writes with blockingAwait and reads through the local await
 * helper. Goals are compared through fields(). That list leaves out completionStatus and
 * utcCreationTime, which are checked on their own. After the first read, the goal test changes the
 * status twice and re-reads the goal each time. The comment-path test also checks the encoded key
 * before the write.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompleted
import com.brarora.androidapp.krush.domain.model.GoalFailed
import com.brarora.androidapp.krush.domain.model.GoalPaused
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.util.brisk.tools.FirebaseStringEncoder
import io.reactivex.Single
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the app writes through its repositories (DTO mappers over the database) reads back the same. */
@RunWith(RobolectricTestRunner::class)
class RoundTripTest {

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * The two previews differ in every field, so a value swapped between previews, or between
     * likes and comments, fails the comparison.
     */
    private val ann = UserPreview("u1", "https://example.com/ann.jpg", "ann", false, 11L)
    private val bob = UserPreview("u2", "https://example.com/bob.jpg", "bob", true, 22L)

    /** Reads are delivered on the main looper, so the test pumps it until the value arrives. */
    private fun <T> Single<T>.await(): T {
        // test() subscribes with a TestObserver. waitUntil then pumps the looper for up to 5000 ms
        // and fails if nothing arrives.
        val observer = test()
        Host.waitUntil { observer.valueCount() + observer.errorCount() > 0 }
        // assertNoErrors throws if the read failed, so values()[0] is the delivered value.
        return observer.assertNoErrors().values()[0]
    }

    /**
     * Media is compared by its url and type rather than as an object.
     */
    private fun Goal.fields() = listOf(uuid, authorUuid, authorHandle, authorProfilePicture, name, media.url,
        media.mediaType, description, duration, durationExtensions, pauseExtensions, category, posts, likes,
        comments, visibility, lastPostTimestamp)

    @Test
    fun goalWithMediaLikesAndEachStatusReadsBack() {
        // Every optional part is filled: media, a description answer, one extension, one pause of
        // a day (86,400,000 ms), and a completed status with its own video media and time. There
        // are also two likes and one comment.
        val goal = Goal("author", "ada", "https://example.com/ada.jpg", "Run a marathon",
            Media("https://example.com/goal.jpg", MediaType.IMAGE), mapOf(GoalDescriptionHeader.WHAT to "42 km"),
            Period.parse("P1M"), listOf(Period.parse("P1W")), listOf(86_400_000L),
            GoalCompleted("made it", Media("https://example.com/finish.mp4", MediaType.VIDEO), 1_600_000_000_000L),
            Category.ATHLETICS, listOf("p1", "p2"), hashSetOf(ann, bob), hashSetOf(bob), Visibility.PUBLIC,
            1_500_000_000_000L)
        val goals = GoalRepository.default
        // This is taken just before the insert, so the check below holds only if the stored
        // creation time comes from the write.
        val before = System.currentTimeMillis()
        goals.insert(goal).blockingAwait()

        val read = goals.getOnce(goal.uuid).await()
        assertEquals(goal.fields(), read.fields())
        assertTrue("createdAt is the server's write time", read.utcCreationTime >= before)
        val completed = read.completionStatus as GoalCompleted
        assertEquals(listOf<Any>("made it", "https://example.com/finish.mp4", MediaType.VIDEO, 1_600_000_000_000L),
            listOf(completed.content, completed.media.url, completed.media.mediaType, completed.time))

        // Each status change is followed by a fresh getOnce, so the stored status is what gets
        // checked. For failed and paused goals, statusTime returns the status's own time.
        goals.changeStatus(goal.uuid, GoalFailed("gave up", NoMedia, 1_700_000_000_000L)).blockingAwait()
        val failed = goals.getOnce(goal.uuid).await()
        assertEquals("gave up", (failed.completionStatus as GoalFailed).content)
        assertEquals(1_700_000_000_000L, failed.statusTime)

        // A paused status carries only its time, with no content or media.
        goals.changeStatus(goal.uuid, GoalPaused(1_800_000_000_000L)).blockingAwait()
        val paused = goals.getOnce(goal.uuid).await()
        assertTrue(paused.isPaused)
        assertEquals(1_800_000_000_000L, paused.statusTime)
    }

    @Test
    fun postReadsBackAsWritten() {
        // Every optional post field is set, including both flags, one answered question and likes
        // and comments from different previews.
        val post = Post("author", "ada", "https://example.com/ada.jpg", 7, Media("https://example.com/run.jpg", MediaType.IMAGE),
            "Ran ten kilometres", mapOf(PostQuestionHeader.IMPROVE_TODAY to "pace"), goalUuid = "g1", goalName = "Run",
            goalDuration = Period.parse("P2W"), category = Category.ATHLETICS, isShadowBanned = true, isStarred = true,
            likes = hashSetOf(ann), comments = hashSetOf(ann, bob), goalPostCount = 4, streak = 3,
            visibility = Visibility.PUBLIC)
        PostRepository.default.insert(post).blockingAwait()

        val read = PostRepository.default.getOnce(post.uuid).await()
        // Media has no value equality, and createdAt is the server's write time.
        assertEquals(post.copy(media = NoMedia, utcCreationTime = read.utcCreationTime), read.copy(media = NoMedia))
        // Media's url and type are compared as a pair, since the objects themselves are swapped
        // out above.
        assertEquals(post.media.url to post.media.mediaType, read.media.url to read.media.mediaType)
    }

    @Test
    fun commentPathsWithForbiddenKeyCharactersRoundTrip() {
        // The path holds each character a database key may not contain ('.', '#', '$', '[', ']',
        // '/'). It also holds a literal percent sequence, which must come back unchanged.
        val path = "posts/p.1/#c\$[2]%2E"
        val key = FirebaseStringEncoder().encodeString(path)
        // The key is the failure message, so a failing run shows what the encoder produced.
        assertTrue(key, key.none { it in ".#$[]/" })

        val users = UserRepository.default
        // The read must give back the raw path, not the encoded key it was stored under.
        users.addUserCommentUuid("u1", path).blockingAwait()
        assertEquals(listOf(path), users.getCommentUuidsForUser("u1").await())
    }
}
