/*
 * Drives one flow end to end. A signed-up user with a one-week goal starts main, long-presses that
 * goal's card, chooses the extend action and, on the extension screen, picks weeks and confirms.
 * It then reads the goal back through GoalRepository and checks both the stored extension list and
 * the moved deadline. This way the UI path and the persisted result are verified together.
 */
package com.brarora.androidapp.krush.presentation.goaldurationextension

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Today card's complete-goal sheet -> GoalDurationExtensionActivity stores an extension and moves the deadline. */
@RunWith(RobolectricTestRunner::class)
class ExtendDeadlineTest {

    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun todayCardSheetExtendsTheDeadline() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Ship the garden shed", duration = GoalDuration.ONE_WEEK)
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.waitUntil { "Ship the garden shed" in Host.texts(main) }
        // Walks up the parent chain from the TextView showing the goal title to the first view
        // whose parent is a RecyclerView, which is the row itself. The long click has to land on
        // the row, not on the inner text. first throws if no ancestor is a direct list child.
        val card = generateSequence(Host.find(main.window.decorView) { it is TextView && it.text.toString() == "Ship the garden shed" }) { it.parent as? View }
            .first { it.parent is RecyclerView }
        assertTrue(card.performLongClick())
        Host.pump(200)
        Host.click(main, "Extend the deadline")
        val extend = Host.follow<GoalDurationExtensionActivity>(main)
        // Done starts disabled and is enabled once a unit is picked. The result below shows that
        // tapping "weeks" stores a two-week extension.
        assertFalse(Host.clickable(extend, "Done").isEnabled)
        Host.click(extend, "weeks")
        Host.click(extend, "Done")
        assertTrue(extend.isFinishing)

        // The goal is read back through the repository instead of the UI, so the check is against
        // what was saved.
        val extended = Host.await(GoalRepository.default.getOnce(goal.uuid))
        assertEquals(listOf(Period("p2w")), extended.durationExtensions)
        // Worked example: a deadline D becomes D plus two weeks, matching the single P2W entry
        // above. The goal object made by Fixtures still holds the old deadline to compare against.
        assertEquals(goal.deadline.plusWeeks(2), extended.deadline)
    }
}
