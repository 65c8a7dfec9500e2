/*
 * Runs the comments screens against the fixture store. setUp resets the store, posts and comments
 * are seeded through Fixtures and publish, and the user signed up last acts in the app. That user
 * opens the thread either from the Explore feed or by starting CommentsActivity directly. Each
 * test acts on rows of the comment list, where row 1 holds the first comment. It then checks the
 * paths written under comments, posts, notifications, userContent and reports, and what the list
 * shows afterwards.
 */
package com.brarora.androidapp.krush.presentation.comments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.explore.openExplore
import com.brarora.androidapp.krush.presentation.explore.publish
import com.brarora.androidapp.krush.presentation.explore.row
import com.brarora.androidapp.krush.presentation.explore.sheetTexts
import com.brarora.androidapp.krush.presentation.explore.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Commenting and replying, and liking, deleting, reporting and shadow-banning comments. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * The comment list of a CommentsActivity. Its row 0 comes before the first comment at row 1.
     */
    private fun list(screen: CommentsActivity) = screen.findViewById<RecyclerView>(R.id.rvComments)

    /** The comments of [post] as its comment button opens them, in the signed-in app; once they are listed. */
    private fun openThread(post: Post): CommentsActivity {
        startApp()
        // Opens the thread directly rather than through a feed. The wait for a non-empty adapter
        // ensures rows exist before any tap.
        return Host.start<CommentsActivity>(CommentsActivity.newInstance(post)).also { screen ->
            Host.waitUntil { list(screen).adapter!!.itemCount > 0 }
        }
    }

    /** Types [text] into the comment bar and taps send. */
    private fun send(screen: CommentsActivity, text: String) {
        screen.findViewById<EditText>(R.id.etComment).setText(text)
        // The send control wraps its tappable button, so the tap goes to that inner view.
        Host.tap(screen.findViewById<View>(R.id.btSend).findViewById(R.id.button))
    }

    /**
     * Child keys of the map stored at path. The cast throws if nothing is stored there.
     */
    private fun keys(path: String) = (Fixtures.read(path) as Map<*, *>).keys.map { it as String }

    @Test
    fun commentAndReplyShowUpCountOnTheirParentAndNotifyTheAuthor() {
        val bob = Fixtures.signUp("bob")
        val post = publish(bob, "Ran ten kilometres along the river")
        // Ada signs up after Bob's post, so the app opens as Ada and her comment notifies Bob.
        val ada = Fixtures.signUp("ada")
        val (main, feed) = openExplore()
        Host.waitUntil { Host.texts(feed).contains(post.content) }
        Host.tap(row(feed, 0).findViewById(R.id.btComment))
        val thread = Host.follow<CommentsActivity>(main)

        // Whitespace-only text must write nothing and leave the field usable. The pump gives any
        // write time to land before the null check.
        send(thread, "  \n\n  ")
        Host.pump(1000)
        assertNull(Fixtures.read("comments/${post.uuid}"))
        assertTrue(thread.findViewById<EditText>(R.id.etComment).isEnabled)

        send(thread, "Great pace, keep it up!")
        Host.waitUntil { Host.texts(list(thread)).contains("Great pace, keep it up!") }
        assertEquals("", thread.findViewById<EditText>(R.id.etComment).text.toString())
        // single fails unless exactly one comment node exists under the post.
        val comment = keys("comments/${post.uuid}").single()
        assertEquals("ada", Fixtures.read("posts/${post.uuid}/comments/$comment/handle"))
        // The notification key joins the actor's uuid, the post uuid and COMMENTPOST.
        assertEquals("COMMENT", Fixtures.read("notifications/${bob.uuid}/notifications/${ada.uuid}${post.uuid}COMMENTPOST/action"))

        // The comment button on a comment opens a nested thread with that comment as its parent.
        Host.tap(row(list(thread), 1).findViewById(R.id.btComment))
        val replies = Host.follow<CommentsActivity>(thread)
        send(replies, "Thanks, the river path is flat")
        Host.waitUntil { Host.texts(list(replies)).contains("Thanks, the river path is flat") }
        // The reply is stored under the parent comment's uuid as a top-level key. It is also
        // nested under the post's copy of the comment.
        val reply = keys("comments/$comment").single()
        assertNotNull(Fixtures.read("comments/${post.uuid}/$comment/comments/$reply"))
        // The reply is indexed under the post as well. That is why the feed count below reaches 2
        // for one comment and one reply.
        assertNotNull(Fixtures.read("posts/${post.uuid}/comments/$reply"))

        Host.tap(main.findViewById(R.id.btExplore))
        // Back on Explore, the first post's row must show that count.
        Host.waitUntil { row(feed, 0).findViewById<TextView>(R.id.commentCount).text.toString() == "2" }
    }

    @Test
    fun likeThenUnlikeAComment() {
        val post = publish(Fixtures.signUp("bob"), "Ran ten kilometres along the river")
        val comment = Fixtures.comment(Fixtures.signUp("cara"), post, "Nice route along the river")
        val ada = Fixtures.signUp("ada")
        val list = list(openThread(post))

        // Cara wrote the comment, so Ada's like is the only one and the count becomes 1.
        Host.tap(row(list, 1).findViewById(R.id.btLike))
        Host.waitUntil { Fixtures.read("comments/${post.uuid}/${comment.uuid}/likes/${ada.uuid}/handle") == "ada" }
        assertEquals("1", row(list, 1).findViewById<TextView>(R.id.likeCount).text.toString())

        Host.tap(row(list, 1).findViewById(R.id.btLike))
        // Removing the only like deletes the whole likes node, and the row's interactions strip
        // then hides.
        Host.waitUntil { Fixtures.read("comments/${post.uuid}/${comment.uuid}/likes") == null }
        assertFalse(row(list, 1).findViewById<View>(R.id.commentInteractions).isShown)
    }

    @Test
    fun deleteOwnCommentRemovesItsRowAndIndexEntries() {
        val post = publish(Fixtures.signUp("bob"), "Ran ten kilometres along the river")
        val ada = Fixtures.signUp("ada")
        val thread = openThread(post)
        send(thread, "Great pace, keep it up!")
        Host.waitUntil { Host.texts(list(thread)).contains("Great pace, keep it up!") }
        // Sending also indexes the comment under the author's userContent.
        assertNotNull(Fixtures.read("userContent/${ada.uuid}/comments"))

        Host.tap(row(list(thread), 1).findViewById(R.id.more))
        // On her own comment, Ada is offered only deletion.
        assertEquals(listOf("Delete comment"), sheetTexts(thread))
        Host.click(thread, "Delete comment")
        // Deleting the only comment removes the post's comments node, its index under the post and
        // the author's userContent entry.
        Host.waitUntil { Fixtures.read("comments/${post.uuid}") == null }
        assertNull(Fixtures.read("posts/${post.uuid}/comments"))
        assertNull(Fixtures.read("userContent/${ada.uuid}/comments"))
        Host.waitUntil { !Host.texts(list(thread)).contains("Great pace, keep it up!") }
    }

    @Test
    fun reportACommentRecordsItAndItsAuthor() {
        val post = publish(Fixtures.signUp("bob"), "Ran ten kilometres along the river")
        val cara = Fixtures.signUp("cara")
        val comment = Fixtures.comment(cara, post, "Buy cheap followers at my site")
        val ada = Fixtures.signUp("ada")
        val thread = openThread(post)

        Host.tap(row(list(thread), 1).findViewById(R.id.more))
        // On another user's comment, a non-admin is offered only a report.
        assertEquals(listOf("Report comment"), sheetTexts(thread))
        Host.click(thread, "Report comment")
        // A report is recorded both against the comment, keyed by reporter, and against the
        // comment's author.
        Host.waitUntil { Fixtures.read("reports/comments/${post.uuid}/${comment.uuid}/${ada.uuid}") != null }
        assertNotNull(Fixtures.read("reports/users/${cara.uuid}/${ada.uuid}"))
    }

    @Test
    fun adminShadowbansACommentWhichOthersNoLongerSee() {
        val post = publish(Fixtures.signUp("bob"), "Ran ten kilometres along the river")
        val comment = Fixtures.comment(Fixtures.signUp("cara"), post, "Buy cheap followers at my site")
        Fixtures.signUp("sam", admin = true)
        val thread = openThread(post)

        Host.tap(row(list(thread), 1).findViewById(R.id.more))
        // An admin gets the extra shadowban option.
        assertEquals(listOf("Report comment", "Shadowban comment"), sheetTexts(thread))
        Host.click(thread, "Shadowban comment")
        Host.waitUntil { Fixtures.read("comments/${post.uuid}/${comment.uuid}/shadowBanned") == true }

        // A fresh CommentsActivity for the same post loads the thread again from the store.
        val again = list(Host.start<CommentsActivity>(CommentsActivity.newInstance(post)))
        // The adapter still holds two items yet reports itself empty, so the shadow-banned comment
        // is not listed.
        Host.waitUntil { again.adapter!!.itemCount == 2 && (again.adapter as CommentsAdapter).isEmpty }
    }
}
