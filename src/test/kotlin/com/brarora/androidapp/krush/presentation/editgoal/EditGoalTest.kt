/*
 * Tests EditGoalActivity, opened from the goal details options sheet. The first test renames a
 * goal under the name rules and adds a photo. It checks the stored name and media, then resumes
 * the paused details screen to see the new name. The second test starts from a goal that has an
 * image and checks that removing it stores a NONE media with an empty url. openEdit is the shared
 * step that picks the option and waits until the edit form is usable.
 */
package com.brarora.androidapp.krush.presentation.editgoal

import android.Manifest
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.presentation.goaldetails.goalOption
import com.brarora.androidapp.krush.presentation.goaldetails.header
import com.brarora.androidapp.krush.presentation.goaldetails.openDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Edit a goal's name and picture from its details options (EditGoalActivity, nav_edit_goal). */
@RunWith(RobolectricTestRunner::class)
class EditGoalTest {

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * Picks "Edit goal" from the details options, follows the started EditGoalActivity, and waits
     * until etGoalName can be found, so callers can use the field straight away.
     */
    private fun openEdit(details: GoalDetailsActivity): EditGoalActivity {
        goalOption(details, "Edit goal")
        return Host.follow<EditGoalActivity>(details).also { Host.waitUntil { it.findViewById<View>(R.id.etGoalName) != null } }
    }

    @Test
    fun renameWithTheNameRulesAndANewPhotoIsStoredAndShown() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run five kilometres")
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        val details = openDetails(goal)
        val edit = openEdit(details)
        val system = InstrumentationRegistry.getInstrumentation()
        // Pausing the details screen by hand, as when it is covered, lets the test resume it at
        // the end and check that it reloads the goal.
        system.callActivityOnPause(details)

        val name = edit.findViewById<EditText>(R.id.etGoalName)
        assertEquals("Run five kilometres", name.text.toString())
        // "Run ten" has only 7 characters, and Done is expected disabled for it.
        name.setText("Run ten")
        assertFalse(Host.clickable(edit, "Done").isEnabled)
        // The double space and trailing newline are gone as soon as the text is set: the field
        // already reads "Run ten kilometres" before Done, so the filtering happens in the input
        // rather than on save.
        name.setText("Run ten  kilometres\n")
        assertEquals("Run ten kilometres", name.text.toString())
        Host.takePhoto(edit)
        Host.click(edit, "Done")
        Host.waitUntil { edit.isFinishing }

        assertEquals("Run ten kilometres", Fixtures.read("goals/${goal.uuid}/name"))
        // Media is stored as a map with "type" and "url" keys.
        val media = Fixtures.read("goals/${goal.uuid}/media") as Map<*, *>
        assertEquals("IMAGE", media["type"])
        // The url is a file uri whose path must point to a non-empty file, so the photo bytes were
        // written and not just referenced.
        assertTrue(File(Uri.parse(media["url"] as String).path!!).length() > 0)
        // Uncovered, the details screen resumes and loads the goal again.
        system.callActivityOnResume(details)
        // Waits on the header row's texts, which only update after the resumed screen reloads the
        // goal.
        Host.waitUntil { "Run ten kilometres" in Host.texts(header(details)) }
    }

    @Test
    fun removingThePhotoStoresNoMedia() {
        val ada = Fixtures.signUp("ada")
        // Rebuilds the fixture goal with the same fields and uuid but an image Media and
        // lastPostTimestamp 0, so the edit screen opens with a photo to remove.
        val goal = Fixtures.goal(ada, "Run five kilometres").run {
            Goal(authorUuid, authorHandle, authorProfilePicture, name, Media("file:///goals/run.jpg", MediaType.IMAGE),
                description, duration, completionStatus = completionStatus, category = category, posts = posts,
                likes = likes, comments = comments, visibility = visibility, lastPostTimestamp = 0L, uuid = uuid)
        }
        // The rebuilt goal is stored under the same uuid before the details screen opens, so the
        // screen loads the image version.
        GoalRepository.default.insert(goal).blockingAwait()
        val edit = openEdit(openDetails(goal))

        // Removing the photo and pressing Done keeps the name and writes media as type NONE with
        // an empty url.
        Host.tap(edit.findViewById(R.id.iconRemove))
        Host.click(edit, "Done")
        Host.waitUntil { edit.isFinishing }
        assertEquals("Run five kilometres", Fixtures.read("goals/${goal.uuid}/name"))
        assertEquals(mapOf("type" to "NONE", "url" to ""), Fixtures.read("goals/${goal.uuid}/media"))
    }
}
