/*
 * Tests GoalDetailsActivity and provides helpers EditGoalTest also uses. openDetails starts the
 * screen and waits for the header's more button, header returns the first row of the details list,
 * and goalOption opens the options sheet and picks an entry. The tests cover the header and posts
 * shown, private posts hidden from other users, closing when the goal is gone, liking, sharing,
 * and editing notes. They also cover pausing and resuming with the deadline pushed back, and
 * deleting after confirmation. privatePost writes a private post along with both of its indexes.
 */
package com.brarora.androidapp.krush.presentation.goaldetails

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalPaused
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.presentation.explore.startApp
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Opens [goal]'s details as a goal tap does (Explore, Profile, Calendar details) and waits for its header. */
internal fun openDetails(goal: Goal): GoalDetailsActivity =
    Host.start<GoalDetailsActivity>(GoalDetailsActivity.newInstance(goal.uuid)).also { details ->
        Host.waitUntil { details.findViewById<View>(R.id.more)?.isShown == true }
    }

/** The header row: the goal itself, above the grid of its posts. */
internal fun header(details: GoalDetailsActivity): View =
    details.findViewById<RecyclerView>(R.id.rvGoalDetails).findViewHolderForAdapterPosition(0)!!.itemView

/** Taps the header's `more` and then [option] in the goal options sheet. */
internal fun goalOption(details: GoalDetailsActivity, option: String) {
    // header needs the first row's view holder already laid out, so this is called only after
    // openDetails has waited for it.
    Host.tap(header(details).findViewById(R.id.more))
    Host.click(details, option)
}

/** A goal's details screen, liking it, and the options its author gets. */
@RunWith(RobolectricTestRunner::class)
class GoalDetailsTest {

    @Before
    fun setUp() = Fixtures.reset()

    /** A post on the private [goal], stored as CreatePostViewModel stores one. */
    private fun privatePost(user: User, goal: Goal, content: String): Post {
        // Stored with streak 1 and PRIVATE visibility on the given goal.
        val post = Post(user.uuid, user.handle, user.picture, 0, NoMedia, content, goalUuid = goal.uuid,
            goalName = goal.name, goalDuration = goal.duration, category = goal.category, isShadowBanned = false,
            goalPostCount = 0, streak = 1, visibility = Visibility.PRIVATE)
        // Writes in order: the private post under the user, the user's list of private post ids,
        // then the goal's post list. blockingAwait returns once all three are done.
        PrivatePostRepository.default.insertForUser(user.uuid, post)
            .andThen(UserRepository.default.addUserPrivatePostUuid(user.uuid, post.uuid))
            .andThen(GoalRepository.default.addPost(goal.uuid, post.uuid)).blockingAwait()
        return post
    }

    @Test
    fun showsHeaderAndPostsAndHidesPrivatePostsFromOthers() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        Fixtures.post(ada, goal, "First run done, legs are sore")
        val private = Fixtures.goal(ada, "Read twelve books", Visibility.PRIVATE)
        privatePost(ada, private, "Finished the first chapter")
        // Signing up a second user makes that user the viewer, so the private goal's post stays
        // hidden until the author signs in again below.
        Fixtures.signUp("bob")

        val texts = Host.texts(openDetails(goal))
        // Matches by substring, since these labels can sit inside longer texts in the header.
        for (shown in listOf("ada", "Run five kilometres", "Fitness", "1 month", "30 days", "First run done, legs are sore")) {
            assertTrue("$shown in $texts", texts.any { shown in it })
        }
        val other = Host.texts(openDetails(private))
        // The other user sees "No progress yet" even though a private post exists on the goal.
        assertTrue("No progress yet" in other)
        assertFalse("Finished the first chapter" in other)
        Fixtures.signIn(ada)
        assertTrue("Finished the first chapter" in Host.texts(openDetails(private)))
    }

    @Test
    fun aGoalThatIsGoneClosesTheScreen() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        // The goal is deleted before the screen starts, so the screen finds no goal and must
        // finish.
        GoalRepository.default.delete(goal.uuid).blockingAwait()
        val details = Host.start<GoalDetailsActivity>(GoalDetailsActivity.newInstance(goal.uuid))
        Host.waitUntil { details.isFinishing }
    }

    @Test
    fun likeThenUnlikeFollowsHeartAndCountAndNotifiesTheAuthor() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        val bob = Fixtures.signUp("bob")
        // startApp runs first so the current user's preview is cached, which a like carries.
        startApp()
        val details = openDetails(goal)
        // Looks the button up again on each call rather than keeping one view reference.
        val like = { header(details).findViewById<ImageView>(R.id.btLike) }

        Host.tap(like())
        Host.waitUntil { Fixtures.read("goals/${goal.uuid}/likes/${bob.uuid}") != null }
        assertEquals(listOf("1", "like"), Host.texts(header(details).findViewById<View>(R.id.interactions)))
        // createdFromResId shows which drawable the button holds: the filled heart after a like.
        assertEquals(R.drawable.ic_like_filled, shadowOf(like().drawable).createdFromResId)
        // The author must have exactly one notification: action LIKE, target GOAL, destinationUuid
        // the goal's uuid.
        val notification = (Fixtures.read("notifications/${ada.uuid}/notifications") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(listOf("LIKE", "GOAL", goal.uuid), listOf(notification["action"], notification["target"], notification["destinationUuid"]))

        Host.tap(like())
        Host.waitUntil { Fixtures.read("goals/${goal.uuid}/likes") == null }
        assertFalse(header(details).findViewById<View>(R.id.interactions).isShown)
        // After unliking, the outline heart is back and the empty likes node is gone.
        assertEquals(R.drawable.ic_like, shadowOf(like().drawable).createdFromResId)
    }

    @Test
    fun shareOpensTheShareSheetWithTheGoalsLink() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        Fixtures.signUp("bob")
        val details = openDetails(goal)

        Host.tap(header(details).findViewById(R.id.more))
        // Another user's options sheet offers only "Share goal".
        assertEquals(listOf("Share goal"), Host.texts(Host.windows(details).last()))
        Host.click(details, "Share goal")
        var chooser: Intent? = null
        Host.waitUntil { chooser = Host.nextStarted(null); chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val link = Uri.parse(chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val target = Uri.parse(link.getQueryParameter("link"))
        // The inner link names the goal by its uuid and the destination "GOAL".
        assertEquals(listOf(goal.uuid, "GOAL"), listOf(target.getQueryParameter("destinationUuid"), target.getQueryParameter("destination")))
    }

    @Test
    fun editNotesSavesTheDescriptionAndShowsIt() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        val details = openDetails(goal)

        goalOption(details, "Edit goal notes")
        val notes = "Four runs a week, one of them long"
        // The notes sheet is the topmost window. Its etContent is filled, and the text is stored
        // under description/WHAT.
        Host.windows(details).last().findViewById<EditText>(R.id.etContent).setText(notes)
        Host.click(details, "Done")
        Host.waitUntil { Fixtures.read("goals/${goal.uuid}/description/WHAT") == notes }
        Host.waitUntil { notes in Host.texts(header(details)) }
    }

    @Test
    fun pauseThenResumeChangesTheStatusAndPushesTheDeadlineBackByTheDaysPaused() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        // Reads the status field inside the stored completionStatus map.
        val status = { (Fixtures.read("goals/${goal.uuid}/completionStatus") as Map<*, *>)["status"] }
        var details = openDetails(goal)

        goalOption(details, "Pause goal")
        Host.waitUntil { status() == "PAUSED" && header(details).findViewById<View>(R.id.statusTag).isShown }
        // While paused, the deadline is hidden and the options sheet no longer offers "Pause
        // goal".
        assertFalse(header(details).findViewById<View>(R.id.goalDeadline).isShown)
        Host.tap(header(details).findViewById(R.id.more))
        assertFalse("Pause goal" in Host.texts(Host.windows(details).last()))

        // As if paused three days ago: the 30 days left then come back as 33.
        GoalRepository.default.changeStatus(goal.uuid, GoalPaused(DateTime.now().minusDays(3).millis)).blockingAwait()
        // Reopens the screen so it loads the back-dated pause rather than the one it set.
        details = openDetails(goal)
        goalOption(details, "Resume goal")
        Host.waitUntil { status() == "ONGOING" && header(details).findViewById<View>(R.id.goalDeadline).isShown }
        // Exactly one pause extension is stored, 3 × 86,400,000 = 259,200,000 ms.
        assertEquals(listOf(TimeUnit.DAYS.toMillis(3)), (Fixtures.read("goals/${goal.uuid}/pauseExtensions") as Map<*, *>).values.toList())
        assertTrue("33 days" in Host.texts(header(details)))
        assertFalse(header(details).findViewById<View>(R.id.statusTag).isShown)
    }

    @Test
    fun deleteAfterConfirmingRemovesTheGoalWithItsPostsAndCloses() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        val post = Fixtures.post(ada, goal, "First run done, legs are sore")
        val private = Fixtures.goal(ada, "Read twelve books", Visibility.PRIVATE)
        val privatePost = privatePost(ada, private, "Finished the first chapter")

        // Confirms in the dialog, expects the screen to finish right after Delete, then waits
        // until the goal node is gone.
        fun delete(deleted: Goal) {
            val details = openDetails(deleted)
            goalOption(details, "Delete goal")
            assertTrue("Delete this goal?" in Host.texts(Host.windows(details).last()))
            Host.click(details, "Delete")
            assertTrue(details.isFinishing)
            Host.waitUntil { Fixtures.read("goals/${deleted.uuid}") == null }
        }
        delete(goal)
        // Deleting the public goal removes its public post, while the private post of the other
        // goal stays until that goal is deleted.
        assertNull(Fixtures.read("posts/${post.uuid}"))
        assertNotNull(Fixtures.read("privatePosts/${ada.uuid}/${privatePost.uuid}"))
        delete(private)
        assertNull(Fixtures.read("privatePosts/${ada.uuid}/${privatePost.uuid}"))
        // The delete completes, so a caller that waits on it goes on.
        val third = Fixtures.goal(ada, "Swim twice a week")
        // toSingleDefault turns the Completable into a Single so Host.await can wait on it.
        Host.await(GoalDetailsViewModel().deleteGoal(third).toSingleDefault(Unit))
        assertNull(Fixtures.read("goals/${third.uuid}"))
    }
}
