/*
 * Creates ada with a goal, a post and a comment, opens her profile from main and follows the
 * picture frame to EditProfileActivity. The local save helper fills all three fields and taps
 * Save. Three invalid forms must each show their message while the stored display name stays Ada.
 * A 200 by 200 PNG is then returned as the library picker's result, and a valid form with extra
 * spaces, blank lines and a broken link is saved. The test checks the normalized values and that
 * the new picture URL is copied onto her comment, post and goal.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.profile.edit.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Edit the own profile's name, bio, website and picture, with the form's checks. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun invalidFormsSaveNothingAndAValidOneUpdatesTheUserAndTheirContentsPicture() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Write an algorithm")
        val post = Fixtures.post(ada, goal, "Notes on the engine")
        val comment = Fixtures.comment(ada, post, "More notes")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.tap(main.findViewById(R.id.btProfile))
        Host.waitUntil { Host.texts(main).contains("@ada") }
        // The picture frame inside the profile list opens the edit screen.
        Host.tap(main.findViewById<RecyclerView>(R.id.rvProfile).findViewById(R.id.profilePictureFrame))
        val edit = Host.follow<EditProfileActivity>(main)
        // Each form row is a container, and its inner R.id.input EditText is the field.
        fun field(id: Int) = edit.findViewById<View>(id).findViewById<EditText>(R.id.input)
        // Editing starts only after the form shows the stored name Ada.
        Host.waitUntil { field(R.id.formDisplayName).text.toString() == "Ada" }

        fun save(name: String, bio: String, website: String) {
            field(R.id.formDisplayName).setText(name)
            field(R.id.formBio).setText(bio)
            field(R.id.formWebsite).setText(website)
            // Save is tapped through its inner R.id.root view.
            Host.tap(edit.findViewById<View>(R.id.btSave).findViewById(R.id.root))
        }
        listOf(
            Triple(" ", "", "Your display name can't be empty."),
            Triple("Ada Lovelace", "ada at home", "Please enter a valid website."),
            Triple("Ada Lovelace bullshit", "", "Please try again.")
        ).forEach { (name, website, message) ->
            save(name, "", website)
            Host.waitUntil { Host.texts(edit).contains(message) }
            assertEquals("Ada", Fixtures.read("users/${ada.uuid}/displayName"))
        }

        Host.tap(edit.findViewById(R.id.profilePicture))
        Host.click(edit, "Choose from library")
        // Choose from library starts an ACTION_GET_CONTENT intent. The test answers it with
        // RESULT_OK and a file URI to a PNG it writes into the cache.
        val picker = Host.nextStarted(edit)!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val photo = File(edit.cacheDir, "gallery.png")
        photo.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Host.pump(500)
        // Worked example: "  Ada   Lovelace " is saved as "Ada Lovelace", four newlines in the bio
        // collapse to one blank line, and the newline inside the link is dropped, as asserted
        // below.
        save("  Ada   Lovelace ", "Mathematician\n\n\n\nand writer", "https://ada.\nexample.com")
        Host.waitUntil { edit.isFinishing }
        val user = Fixtures.read("users/${ada.uuid}") as Map<*, *>
        assertEquals(listOf("Ada Lovelace", "Mathematician\n\nand writer", "https://ada.example.com"), listOf(user["displayName"], user["bio"], user["link"]))
        val picture = user["photo"] as String
        assertTrue(picture.contains("profilePictures"))
        // The comment copy is awaited first, and the post and goal copies are then read directly.
        Host.waitUntil { Fixtures.read("comments/${post.uuid}/${comment.uuid}/authorImage") == picture }
        assertEquals(picture, Fixtures.read("posts/${post.uuid}/authorImage"))
        assertEquals(picture, Fixtures.read("goals/${goal.uuid}/authorImage"))
    }
}
