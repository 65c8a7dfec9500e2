/*
 * Drives the note flow from start to finish under Robolectric. The user goes from MainActivity's
 * add button into CreateNoteActivity, picks a category and visibility, types content, and captures
 * a photo through the camera permission prompt and PhotoActivity. After posting, the test reads
 * the private post back through PrivatePostRepository and the Fixtures store and checks that the
 * Notes tab lists it. It then reopens the screen to check that the last category and visibility
 * are shown again.
 */
package com.brarora.androidapp.krush.presentation.createnote

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.camera.activity.PhotoActivity
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Today FAB -> CreateNoteActivity stores a note with category, visibility and photo; the choices are remembered. */
@RunWith(RobolectricTestRunner::class)
class CreateNoteTest {

    /**
     * Runs before each test method, so every test starts from what Fixtures.reset leaves rather
     * than from an earlier test's users and posts.
     */
    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun writePrivateNoteWithCategoryAndPhotoThenChoicesAreRemembered() {
        val ada = Fixtures.signUp("ada")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.tap(main.findViewById(R.id.add))
        Host.click(main, "Write a note")
        val note = Host.follow<CreateNoteActivity>(main)

        // Fitness is tapped before Reading, and the stored post at the end has Category.READING,
        // so the later tap is the one kept.
        Host.click(note, "Fitness")
        Host.click(note, "Reading")
        Host.click(note, "Done")
        // Tapping "Public" switches the visibility, so the screen then shows "Private" and the
        // note is later stored as Visibility.PRIVATE.
        Host.click(note, "Public")
        assertTrue(listOf("Reading", "Private").all { it in Host.texts(note) })
        val content = note.findViewById<EditText>(R.id.etContent)
        // The Post button is expected to stay disabled for this 9-character text, while the longer
        // line below is accepted.
        content.setText("Too short")
        assertFalse(Host.clickable(note, "Post").isEnabled)
        content.setText("Finished the first chapter of Dune tonight")
        Host.tap(note.findViewById<View>(R.id.btCameraCapture).findViewById(R.id.root))
        Host.click(note, "Take photo")
        // The first time, Dexter asks for the camera permission, and the user allows it.
        val ask = Host.follow<Activity>(note)
        // The shadow keeps the last permission request the prompting activity made. Its request
        // code and permission names are fed back below with PERMISSION_GRANTED. Granting CAMERA on
        // the application shadow first means later permission checks also see it granted.
        val request = shadowOf(ask).lastRequestedPermission
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Returns PhotoActivity's result to the note screen, so the note carries a photo when
        // posted.
        Host.returnResult(note, Host.follow<PhotoActivity>(note))
        Host.click(note, "Post")
        // Posting ends with the activity finishing; waiting for that lets the repository read
        // below see the stored note.
        Host.waitUntil { note.isFinishing }

        // single() fails unless exactly one private post is stored for this user, so a duplicate
        // write would break the test.
        val stored = Host.await(PrivatePostRepository.default.getOnceForUser(ada.uuid)).single()
        assertEquals("Finished the first chapter of Dune tonight", stored.content)
        assertEquals(Category.READING, stored.category)
        assertEquals(Visibility.PRIVATE, stored.visibility)
        // The note is not tied to a goal, so its goal name is stored empty.
        assertEquals("", stored.goalName)
        assertEquals(MediaType.IMAGE, stored.media.mediaType)
        // Besides the repository record, a value must exist at
        // userContent/<user>/privatePosts/<post> in the Fixtures store.
        assertNotNull(Fixtures.read("userContent/${ada.uuid}/privatePosts/${stored.uuid}"))
        Host.click(main, "Notes")
        Host.waitUntil { "Finished the first chapter of Dune tonight" in Host.texts(main) }

        // A second visit to the note screen must bring back Reading and Private rather than the
        // screen's starting choices.
        Host.tap(main.findViewById(R.id.add))
        Host.click(main, "Write a note")
        val again = Host.follow<CreateNoteActivity>(main)
        assertTrue(listOf("Reading", "Private").all { it in Host.texts(again) })
    }
}
