/*
 * Tests CreatePostActivity, reached from a goal card on the main screen or started directly for a
 * goal. The first test stores a private goal with a post from the day before, then posts today's
 * progress with a photo. It checks the streak, which paths the post is written to, and that the
 * local goal-streaks cache ends empty. The second test cuts the network and checks the screen
 * hands its inputs back and writes nothing. The third checks that a photo taken before a rotation
 * reaches the stored post.
 */
package com.brarora.androidapp.krush.presentation.createpost

import android.Manifest
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.util.cache.GoalStreaksCache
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

/** A Today goal card's add-progress button -> CreatePostActivity stores the post by the goal's visibility. */
@RunWith(RobolectricTestRunner::class)
class CreatePostTest {

    /**
     * Runs before each test so each one signs up its users on a reset Fixtures state.
     */
    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun postProgressOnPrivateGoalWithPhotoCountsTheStreak() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Learn to play chess", Visibility.PRIVATE)
        // Dated one day back (now minus DateUtils.DAY_IN_MILLIS) on the same private goal with
        // streak 0. The new post is then expected at streak 1, one more than the previous day's
        // post.
        val yesterday = Post(ada.uuid, ada.handle, ada.picture, 0, NoMedia, "Studied the Sicilian defence for an hour",
            goalUuid = goal.uuid, goalName = goal.name, goalDuration = goal.duration, category = goal.category,
            isShadowBanned = false, goalPostCount = 0, streak = 0, visibility = Visibility.PRIVATE,
            utcCreationTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
        PrivatePostRepository.default.insertForUser(ada.uuid, yesterday).blockingAwait()
        // With CAMERA granted up front, Host.takePhoto below meets no permission dialog.
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        // The goal card's prompt appears once the main screen has loaded the goal; waiting for its
        // text avoids clicking before the card exists.
        Host.waitUntil { "Add your progress for today" in Host.texts(main) }
        Host.click(main, "Add your progress for today")
        val create = Host.follow<CreatePostActivity>(main)

        val content = create.findViewById<EditText>(R.id.etContent)
        // "Played one game" is 15 characters and the screen reports 10 left, which puts the
        // minimum at 25 characters; Post stays disabled below it.
        content.setText("Played one game")
        assertTrue("10 characters left" in Host.texts(create))
        assertFalse(Host.clickable(create, "Post").isEnabled)
        // Has leading and trailing spaces and four newlines in a row. The stored content checked
        // below is trimmed, and the run is cut to two newlines, i.e. one blank line.
        content.setText("  Played two full games\n\n\n\nagainst the computer  ")
        Host.takePhoto(create)
        Host.click(create, "Post")
        Host.waitUntil { create.isFinishing }

        // The earlier post is excluded by uuid, and single() then requires exactly one new private
        // post.
        val post = Host.await(PrivatePostRepository.default.getOnceForUser(ada.uuid)).single { it.uuid != yesterday.uuid }
        assertEquals("Played two full games\n\nagainst the computer", post.content)
        assertEquals(goal.uuid, post.goalUuid)
        assertEquals(MediaType.IMAGE, post.media.mediaType)
        assertEquals(1, post.streak)
        assertNotNull(Fixtures.read("userContent/${ada.uuid}/privatePosts/${post.uuid}"))
        // The goal's posts index holds the new post id with the value true.
        assertEquals(true, Fixtures.read("goals/${goal.uuid}/posts/${post.uuid}"))
        // Private progress must not appear under the public posts path.
        assertNull(Fixtures.read("posts/${post.uuid}"))
        Host.waitUntil { "Today's progress" in Host.texts(main) }
        // After a private post, the locally loaded goal streaks are expected to be an empty map.
        assertEquals(emptyMap<String, Int>(), GoalStreaksCache().loadLocal())
    }

    @Test
    fun offlinePostShowsTheNetworkBannerAndGivesTheInputsBack() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Learn to play chess")
        // A null active network makes ConnectivityManager report no connection, so posting fails
        // before anything is stored.
        shadowOf(Host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val create = Host.start<CreatePostActivity>(CreatePostActivity.newInstance(goal))
        val content = create.findViewById<EditText>(R.id.etContent)
        content.setText("Played two full games against the computer")
        Host.click(create, "Post")
        Host.waitUntil { "No internet connection" in Host.texts(create) }

        // After the failure both the content field and Post are enabled again and the activity
        // stays open, so the user can retry without retyping.
        assertTrue(content.isEnabled && Host.clickable(create, "Post").isEnabled)
        assertFalse(create.isFinishing)
        assertNull(Fixtures.read("posts"))
        assertNull(Fixtures.read("goals/${goal.uuid}/posts"))
    }

    @Test
    fun photoTakenBeforeTurningTheDeviceIsPosted() {
        val ada = Fixtures.signUp("ada")
        val goal = Fixtures.goal(ada, "Learn to play chess")
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        val create = Host.start<CreatePostActivity>(CreatePostActivity.newInstance(goal))
        create.findViewById<EditText>(R.id.etContent).setText("Played two full games against the computer")
        Host.takePhoto(create)
        // Host.rotate returns the recreated activity, and Post is clicked on that one, so the
        // photo must survive the configuration change.
        val turned = Host.rotate(create)
        Host.click(turned, "Post")
        Host.waitUntil { turned.isFinishing }

        // This goal uses the default visibility and the post is read from the public
        // PostRepository; single() expects exactly one there.
        val media = Host.await(PostRepository.default.getOnceForUser(ada.uuid)).single().media
        assertEquals(MediaType.IMAGE, media.mediaType)
        // The camera's 320 x 240 photo, not the 100 x 100 bitmap Robolectric decodes from a missing file.
        assertEquals(320, BitmapFactory.decodeFile(Uri.parse(media.url).path).width)
    }
}
