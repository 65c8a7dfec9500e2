/*
 * Covers PreviewPostBottomSheet as opened from a goal's details grid. openDetails starts
 * GoalDetailsActivity for a goal, cell picks the post's grid cell, and sheet finds a dialog
 * fragment by tag and waits for it to show. postOptions chains the tap, the sheet and its options
 * icon. Viewing another user's post checks like, comment and the short option list. ownPost seeds
 * a goal and post by the signed-in user, so the star, edit and delete options appear and each is
 * checked against the stored post and the grid.
 */
package com.brarora.androidapp.krush.presentation.common

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.explore.publish
import com.brarora.androidapp.krush.presentation.explore.row
import com.brarora.androidapp.krush.presentation.explore.sheetTexts
import com.brarora.androidapp.krush.presentation.explore.startApp
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A goal-details grid cell opens PreviewPostBottomSheet, and its options star, edit and delete the post. */
@RunWith(RobolectricTestRunner::class)
class PreviewPostTest {

    @Before
    fun setUp() = Fixtures.reset()

    /** The goal's details as its card opens them in the signed-in app, once its post is in the grid. */
    private fun openDetails(goal: Goal): GoalDetailsActivity {
        startApp()
        return Host.start<GoalDetailsActivity>(GoalDetailsActivity.newInstance(goal.uuid)).also { cell(it) }
    }

    /**
     * Row 1 of the details list holds the post's grid cell in these tests.
     */
    private fun cell(details: GoalDetailsActivity) = row(details.findViewById<RecyclerView>(R.id.rvGoalDetails), 1)

    /**
     * The cast throws if no fragment carries the tag. The call returns only once the fragment's
     * dialog is showing.
     */
    private fun sheet(details: GoalDetailsActivity, tag: String) =
        (details.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).also { Host.waitUntil { it.dialog?.isShowing == true } }

    /** Taps the post's grid cell, then the options icon of the sheet it opens. */
    private fun postOptions(details: GoalDetailsActivity): View {
        Host.tap(cell(details))
        val preview = sheet(details, "post-bottom-sheet").requireView()
        Host.tap(preview.findViewById(R.id.postOptions))
        return preview
    }

    private fun ownPost(): Triple<Goal, Post, GoalDetailsActivity> {
        // Ada is the only user, so she owns the goal and post and is also the one viewing them.
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Run a marathon this spring")
        val post = publish(ada, "Ran ten kilometres along the river", goal = goal)
        return Triple(goal, post, openDetails(goal))
    }

    @Test
    fun gridCellPreviewsThePostWithLikeCommentAndOptions() {
        val bob = Fixtures.signUp("bob")
        val goal = Fixtures.goal(bob, "Run a marathon this spring")
        val post = publish(bob, "Ran ten kilometres along the river", goal = goal)
        // Ada signs up after Bob's post, so she views Bob's post as another user.
        val ada = Fixtures.signUp("ada")
        val details = openDetails(goal)

        Host.tap(cell(details))
        val preview = sheet(details, "post-bottom-sheet").requireView()
        assertTrue(Host.texts(preview).containsAll(listOf("bob", post.content)))
        Host.tap(preview.findViewById(R.id.btLike))
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/likes/${ada.uuid}/handle") == "ada" }
        // The count updates in the open sheet. Bob then gets a LIKE notification keyed by Ada's
        // uuid, the post uuid and LIKEPOST.
        assertEquals("1", preview.findViewById<TextView>(R.id.likeCount).text.toString())
        Host.waitUntil { Fixtures.read("notifications/${bob.uuid}/notifications/${ada.uuid}${post.uuid}LIKEPOST/action") == "LIKE" }

        Host.tap(preview.findViewById(R.id.btComment))
        val comments = Host.nextStarted(details)!!
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        // The comments screen receives the whole post under the parent extra.
        assertEquals(post.uuid, comments.getParcelableExtra<Post>("parent")!!.uuid)

        Host.tap(preview.findViewById(R.id.postOptions))
        // Someone else's post offers only share and report.
        assertEquals(listOf("Share post", "Report post"), sheetTexts(details))
    }

    @Test
    fun starThenUnstarOwnPost() {
        val (_, post, details) = ownPost()
        postOptions(details)
        // The owner also gets star, edit and delete.
        assertEquals(listOf("Share post", "Star post", "Edit post", "Delete post"), sheetTexts(details))
        Host.click(details, "Star post")
        // Starring sets the stored flag and shows the star badge on the grid cell behind the
        // sheet.
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/starred") == true && cell(details).findViewById<View>(R.id.starred).isShown }

        // The sheet is cancelled and given time to close. The next tap then reopens it, and its
        // option now reads Unstar.
        sheet(details, "post-bottom-sheet").requireDialog().cancel()
        Host.pump(200)
        postOptions(details)
        Host.click(details, "Unstar post")
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/starred") == false && !cell(details).findViewById<View>(R.id.starred).isShown }
    }

    @Test
    fun editOwnPostSavesOnlyATextWithinItsLimits() {
        val (_, post, details) = ownPost()
        postOptions(details)
        Host.click(details, "Edit post")
        val editor = sheet(details, "editPostBottomSheet").requireView()
        val field = editor.findViewById<EditText>(R.id.etContent)
        assertEquals(post.content, field.text.toString())

        // Nine characters are too short to save: the save button is disabled and the stored text
        // is unchanged.
        field.setText("Too short")
        assertFalse(editor.findViewById<View>(R.id.btSave).findViewById<View>(R.id.button).isEnabled)
        assertEquals(post.content, Fixtures.read("posts/${post.uuid}/content"))
        val edited = "Ran twelve kilometres along the river today"
        field.setText(edited)
        // The tap goes to the button inside the save control.
        Host.tap(editor.findViewById<View>(R.id.btSave).findViewById(R.id.button))
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/content") == edited }
        // The new text must reach both the store and the grid cell.
        Host.waitUntil { Host.texts(cell(details)).contains(edited) }
    }

    @Test
    fun deleteOwnPostRemovesItAndItsIndexEntries() {
        val (goal, post, details) = ownPost()
        postOptions(details)
        Host.click(details, "Delete post")
        // Deleting removes the post node and its index entries under the author's userContent and
        // under the goal.
        Host.waitUntil { Fixtures.read("posts/${post.uuid}") == null }
        assertNull(Fixtures.read("userContent/${post.authorUuid}/posts"))
        assertNull(Fixtures.read("goals/${goal.uuid}/posts"))
        // With no posts left, the details show their empty text. Only the activity's window
        // remains, so both sheets have closed.
        Host.waitUntil { Host.texts(details).contains("No progress yet") }
        assertEquals(1, Host.windows(details).size)
    }
}
