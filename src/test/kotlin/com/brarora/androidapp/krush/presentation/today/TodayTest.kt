/*
 * Sets up three goals and posts for ada through the repositories, starts MainActivity and checks
 * the Today screen's goal list, its Notes tab and the streaks cache. The local post helper builds
 * Post values by hand so that a post can be dated some days back or have no goal at all. The last
 * step completes the remaining goals and waits for the empty view.
 */
package com.brarora.androidapp.krush.presentation.today

import android.text.format.DateUtils
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.CompletionStatus
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompletionStatus
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.util.cache.GoalStreaksCache
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Today lists the user's ongoing goals with today's progress, today's notes, and caches streaks. */
@RunWith(RobolectricTestRunner::class)
class TodayTest {

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * A null goal gives an empty goal uuid and name, a zero period, FITNESS and PUBLIC; daysAgo
     * moves the time back whole days, e.g. daysAgo = 2 gives now − 2 × 86,400,000 ms.
     */
    private fun post(user: User, content: String, goal: Goal?, daysAgo: Int = 0) = Post(user.uuid, user.handle, user.picture, 0,
        NoMedia, content, goalUuid = goal?.uuid ?: "", goalName = goal?.name ?: "", goalDuration = goal?.duration ?: Period.ZERO,
        category = goal?.category ?: Category.FITNESS, isShadowBanned = false,
        goalPostCount = 0, streak = 0, visibility = goal?.visibility ?: Visibility.PUBLIC,
        utcCreationTime = System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS)

    @Test
    fun todayShowsOngoingGoalsNotesAndStreaksThenTheNoGoalsView() {
        val ada = Fixtures.signUp("ada")
        val run = Fixtures.goal(ada, "Run five kilometres", category = Category.HABITS)
        val journal = Fixtures.goal(ada, "Write in my journal", Visibility.PRIVATE)
        val old = Fixtures.goal(ada, "Finish the old novel")
        val goals = GoalRepository.default
        // Completed, so it must not be listed as ongoing.
        goals.changeStatus(old.uuid, GoalCompletionStatus.from(CompletionStatus.SUCCESS, System.currentTimeMillis(), "Done", NoMedia)).blockingAwait()
        val ran = post(ada, "Ran the first five kilometres today", run)
        // The post is inserted and then linked to the run goal, which gives that goal a post
        // today.
        PostRepository.default.insert(ran).andThen(goals.addPost(run.uuid, ran.uuid)).blockingAwait()
        // Private journal posts from one and two days ago and none today; these two days make the
        // streak of 2 that is cached below.
        listOf(1, 2).forEach { PrivatePostRepository.default.insertForUser(ada.uuid, post(ada, "Wrote two pages about my week", journal, it)).blockingAwait() }
        // A post without a goal, which Today lists as a note.
        PostRepository.default.insert(post(ada, "A quiet note about the weather today", null)).blockingAwait()

        val main = Host.start<MainActivity>(MainActivity.newInstance())
        // Waits for both goal names, since the list fills in after the activity starts.
        Host.waitUntil { "Write in my journal" in Host.texts(main) && "Run five kilometres" in Host.texts(main) }
        val texts = Host.texts(main)
        // A goal posted on in the last three days sorts first, ahead of a lower category.
        assertTrue(texts.indexOf("Run five kilometres") < texts.indexOf("Write in my journal"))
        // Completed goals are left out.
        assertFalse("Finish the old novel" in texts)
        // The run goal has today's post; the journal goal still asks for one.
        assertEquals(1, texts.count { it == "Today's progress" })
        assertEquals(1, texts.count { it == "Add your progress for today" })
        // Goals without a post today are cached with their streak (two days in a row).
        assertEquals(mapOf(journal.uuid to 2), GoalStreaksCache().loadLocal())

        // The Notes tab shows goal-less posts only; the post on the run goal is not among them.
        Host.click(main, "Notes")
        assertTrue("A quiet note about the weather today" in Host.texts(main))
        assertFalse("Ran the first five kilometres today" in Host.texts(main))

        // Completing both remaining goals leaves no ongoing goal, so the Goals tab turns to the
        // "No goals yet" view.
        Host.click(main, "Goals")
        listOf(run, journal).forEach {
            goals.changeStatus(it.uuid, GoalCompletionStatus.from(CompletionStatus.SUCCESS, System.currentTimeMillis(), "Done", NoMedia)).blockingAwait()
        }
        Host.waitUntil { "No goals yet" in Host.texts(main) }
    }
}
