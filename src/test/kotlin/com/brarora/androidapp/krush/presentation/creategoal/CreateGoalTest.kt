/*
 * Walks goal creation from the Today screen's add button. A category is picked in a chooser on
 * MainActivity, then CreateGoalActivity takes the name and photo, the duration and the visibility
 * before storing the goal. The first test checks the stored Goal field by field, along with its
 * media file and its userContent index entry. The second opens the flow twice from one Today
 * screen to check that no category stays selected.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import android.Manifest
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector.SectionedImageSelectorView
import com.brarora.androidapp.krush.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Today FAB -> category -> name and photo -> duration -> visibility stores the goal and Today shows it. */
@RunWith(RobolectricTestRunner::class)
class CreateGoalTest {

    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun createGoalFromTodayWithPhotoDurationAndVisibility() {
        val ada = Fixtures.signUp("ada")
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.tap(main.findViewById(R.id.add))
        Host.click(main, "Create a new goal")
        Host.click(main, "Reading")
        Host.click(main, "Done")
        val create = Host.follow<CreateGoalActivity>(main)

        val name = create.findViewById<EditText>(R.id.etGoalName)
        // "Read more" has nine characters, one short of the minimum. The counter says one is left
        // and Next stays disabled.
        name.setText("Read more")
        assertTrue("1 character left" in Host.texts(create))
        assertFalse(Host.clickable(create, "Next").isEnabled)
        // The double space is collapsed as it is typed, so the field and the stored name read
        // "Read twelve books".
        name.setText("Read twelve  books")
        assertEquals("Read twelve books", name.text.toString())
        Host.takePhoto(create)
        Host.click(create, "Next")
        Host.click(create, "month")
        Host.click(create, "Next")
        // Index 1 of the visibility selector is the private option, as the stored visibility
        // confirms.
        create.findViewById<SectionedImageSelectorView>(R.id.visibilitySelector).selectIndex(1)
        Host.click(create, "Create goal")
        Host.waitUntil { create.isFinishing }

        // single fails unless exactly one goal is stored for Ada.
        val goal = Host.await(GoalRepository.default.getOnceForUser(ada.uuid)).single()
        assertEquals("Read twelve books", goal.name)
        assertEquals(Category.READING, goal.category)
        assertEquals(GoalDuration.ONE_MONTH.period, goal.duration)
        assertEquals(Visibility.PRIVATE, goal.visibility)
        // The media url is a local file uri, and that file must hold the photo's bytes.
        assertTrue(File(Uri.parse(goal.media.url).path!!).length() > 0)
        // The user's goals index holds exactly this goal's uuid.
        assertEquals(setOf(goal.uuid), (Fixtures.read("userContent/${ada.uuid}/goals") as Map<*, *>).keys)
        Host.waitUntil { "Read twelve books" in Host.texts(main) }
    }

    @Test
    fun secondGoalStartsFromTheSameTodayScreenWithNoCategoryChosen() {
        Fixtures.signUp("ada")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        for (category in listOf("Reading", "Fitness")) {
            Host.tap(main.findViewById(R.id.add))
            Host.click(main, "Create a new goal")
            // Done stays disabled until a category is chosen, on each pass through the loop.
            assertFalse(Host.clickable(main, "Done").isEnabled)
            Host.click(main, category)
            Host.click(main, "Done")
            Host.follow<CreateGoalActivity>(main)
        }
    }
}
