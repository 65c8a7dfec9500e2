/*
 * Tests the two ways a goal leaves the Today list. One completes it from GoalDetailsActivity's
 * options with a text and a camera photo; the other fails it from a long press on its Today card.
 * Both paths end in CompleteGoalActivity, which must finish after Post. GoalRepository must then
 * hold a GoalCompleted or GoalFailed status with the typed text. card locates a goal's row by its
 * name, and the last test checks that a photo survives the activity being recreated by rotation.
 */
package com.brarora.androidapp.krush.presentation.completegoal

import android.Manifest
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.GoalCompleted
import com.brarora.androidapp.krush.domain.model.GoalFailed
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.presentation.goaldetails.header
import com.brarora.androidapp.krush.presentation.goaldetails.openDetails
import com.brarora.androidapp.krush.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Complete a goal from its details options, or mark it failed from the Today card's sheet. */
@RunWith(RobolectricTestRunner::class)
class CompleteGoalTest {

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * Starts from the first view in the window whose text equals the name. It climbs parents to
     * the view that is a direct child of a RecyclerView, which is the card. first throws if no
     * such view is found.
     */
    private fun card(main: MainActivity, name: String): View =
        generateSequence(Host.find(main.window.decorView) { it is TextView && it.text.toString() == name }) { it.parent as? View }
            .first { it.parent is RecyclerView }

    @Test
    fun completeGoalFromDetailsOptionsWithPhoto() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Swim across the lake")
        // The camera permission is granted up front, so taking a photo raises no prompt.
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.waitUntil { "Swim across the lake" in Host.texts(main) }
        Host.tap(card(main, "Swim across the lake"))
        val details = Host.follow<GoalDetailsActivity>(main)
        // The wait lets the options icon appear before it is tapped.
        Host.waitUntil { details.findViewById<View>(R.id.more)?.isShown == true }
        Host.tap(details.findViewById(R.id.more))
        Host.click(details, "Complete goal")
        val complete = Host.follow<CompleteGoalActivity>(details)

        val content = complete.findViewById<EditText>(R.id.etContent)
        // Fourteen characters leave Post disabled.
        content.setText("Made it across")
        assertFalse(Host.clickable(complete, "Post").isEnabled)
        content.setText("Made it across the lake and back this morning")
        Host.takePhoto(complete)
        Host.click(complete, "Post")
        Host.waitUntil { complete.isFinishing }

        // await returns the stored goal. The cast fails if its status is not GoalCompleted.
        val status = Host.await(GoalRepository.default.getOnce(goal.uuid)).completionStatus as GoalCompleted
        assertEquals("Made it across the lake and back this morning", status.content)
        assertEquals(MediaType.IMAGE, status.media.mediaType)
        // A completed goal drops off the Today list.
        Host.waitUntil { "Swim across the lake" !in Host.texts(main) }
    }

    @Test
    fun todayCardLongPressMarksGoalFailed() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Wake up at six every day")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.waitUntil { "Wake up at six every day" in Host.texts(main) }
        // performLongClick returns true only if a listener handled the press. The pump lets the
        // sheet it opens appear.
        assertTrue(card(main, "Wake up at six every day").performLongClick())
        Host.pump(200)
        // Failing asks for text only, and no photo is taken on this path.
        Host.click(main, "I didn't make it")
        val complete = Host.follow<CompleteGoalActivity>(main)
        complete.findViewById<EditText>(R.id.etContent).setText("Too many late nights this month to keep it")
        Host.click(complete, "Post")
        Host.waitUntil { complete.isFinishing }

        val status = Host.await(GoalRepository.default.getOnce(goal.uuid)).completionStatus as GoalFailed
        assertEquals("Too many late nights this month to keep it", status.content)
        Host.waitUntil { "Wake up at six every day" !in Host.texts(main) }
        // Failed before its deadline, the goal shows its failed completion block.
        assertTrue(header(openDetails(goal)).findViewById<View>(R.id.completionAnswers).isShown)
    }

    @Test
    fun photoTakenBeforeTurningTheDeviceCompletesTheGoal() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Swim across the lake")
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        // The activity is started directly with the goal and the COMPLETE status, skipping the
        // details options.
        val complete = Host.start<CompleteGoalActivity>(CompleteGoalActivity.newInstance(goal, CompleteGoalActivity.GoalStatus.COMPLETE))
        complete.findViewById<EditText>(R.id.etContent).setText("Made it across the lake and back this morning")
        Host.takePhoto(complete)
        // Rotation recreates the activity. turned is the new instance, and every later step acts
        // on it.
        val turned = Host.rotate(complete)
        Host.click(turned, "Post")
        Host.waitUntil { turned.isFinishing }

        val status = Host.await(GoalRepository.default.getOnce(goal.uuid)).completionStatus as GoalCompleted
        assertEquals(MediaType.IMAGE, status.media.mediaType)
        // The camera's 320 x 240 photo, not the 100 x 100 bitmap Robolectric decodes from a missing file.
        assertEquals(320, BitmapFactory.decodeFile(Uri.parse(status.media.url).path).width)
    }
}
