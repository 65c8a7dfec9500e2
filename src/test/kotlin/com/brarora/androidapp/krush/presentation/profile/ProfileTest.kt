/*
 * Robolectric tests that drive MainActivity and ProfileActivity through taps, then check the
 * stored data by path with Fixtures.read or through the repositories. setUp signs up bob with one
 * post on a public goal, and most tests view bob as another user. openProfile signs in a viewer
 * and starts MainActivity before ProfileActivity, so a test can still tap the Explore tab on main
 * while the profile stays open. option opens the profile's options and clicks one entry by its
 * label. The last test skips the UI and calls ProfileViewModel directly.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.GoalCompleted
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Own and others' profiles, follow, the profile options (share, report, block, nuke), and who sees
 * what. The tall screen lays out the profile header and the first rows below it together.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class ProfileTest {

    /**
     * Made again before each test; the user whose profile the signed-in viewer opens.
     */
    private lateinit var bob: User
    /**
     * On the public goal "Learn the cello", so it is expected both in the Explore feed and on
     * bob's profile.
     */
    private lateinit var bobsPost: Post

    @Before
    fun setUp() {
        // Runs before signUp so that bob and his goal and post are created after the reset.
        Fixtures.reset()
        bob = Fixtures.signUp("bob")
        bobsPost = Fixtures.post(bob, Fixtures.goal(bob, "Learn the cello"), "Played my first scale")
    }

    private fun shown(activity: Activity, text: String) = Host.texts(activity).contains(text)

    /** Signs [me] in, starts the app and opens [user]'s profile as a tap on their avatar does. */
    private fun openProfile(me: User, user: User): Pair<MainActivity, ProfileActivity> {
        Fixtures.signIn(me)
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        // Started with the uuid directly, as the avatar tap would; the wait below is on the
        // handle, which shows once the header has loaded.
        val profile = Host.start<ProfileActivity>(ProfileActivity.newInstance(user.uuid))
        Host.waitUntil { shown(profile, "@${user.handle}") }
        return main to profile
    }

    /**
     * The menu entry is clicked by its label, so renaming a label in the app breaks every test
     * that uses it.
     */
    private fun option(profile: ProfileActivity, text: String) {
        Host.tap(profile.findViewById(R.id.options))
        Host.click(profile, text)
    }

    @Test
    fun profileTabShowsOwnProfileAndAnAvatarOpensAnotherUsersProfile() {
        val ada = Fixtures.signUp("ada", "Ada Lovelace")
        val done = Fixtures.goal(ada, "Write an algorithm")
        // Completing the goal before MainActivity starts is what makes the trophies show and the
        // completed counter read "1".
        GoalRepository.default.changeStatus(done.uuid, GoalCompleted("Done", NoMedia, System.currentTimeMillis())).blockingAwait()
        Fixtures.post(ada, done, "Notes on the engine")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.tap(main.findViewById(R.id.btProfile))
        Host.waitUntil { shown(main, "Notes on the engine") }
        assertTrue(Host.texts(main).containsAll(listOf("Ada Lovelace", "@ada")))
        assertTrue(main.findViewById<View>(R.id.trophies).isShown)
        assertEquals("1", main.findViewById<TextView>(R.id.goalsCompleted).text)
        // On your own profile there is no follow button.
        assertFalse(main.findViewById<View>(R.id.btFollow).isShown)
        Host.click(main, "Goals")
        // The Goals tab counts as switched once the post's text is gone and rvProfile holds at
        // least one goal row (a goalStatus view).
        Host.waitUntil { !shown(main, "Notes on the engine") && main.findViewById<RecyclerView>(R.id.rvProfile).findViewById<View>(R.id.goalStatus) != null }

        Host.tap(main.findViewById(R.id.btExplore))
        Host.waitUntil { shown(main, "Played my first scale") }
        // Taps bob's handle on his post in the Explore feed.
        Host.click(main, "bob")
        // Picks up the ProfileActivity that the tap in main started.
        val profile = Host.follow<ProfileActivity>(main)
        Host.waitUntil { shown(profile, "@bob") && shown(profile, "Played my first scale") }
        assertTrue(profile.findViewById<View>(R.id.btFollow).isShown)
    }

    @Test
    fun followAndUnfollowChangeBothUsersAndNotifyTheFollowedUser() {
        val ada = Fixtures.signUp("ada")
        val (_, profile) = openProfile(ada, bob)
        val follow = profile.findViewById<TextView>(R.id.btFollow)
        assertEquals("Follow", follow.text)
        Host.tap(follow)
        // The follow is treated as done once bob's notifications node exists; the button and
        // counter asserts below rely on this wait.
        Host.waitUntil { Fixtures.read("notifications/${bob.uuid}/notifications") != null }
        assertEquals("Unfollow", profile.findViewById<TextView>(R.id.btFollow).text)
        assertEquals("1", profile.findViewById<TextView>(R.id.followers).text)
        // Both sides are written: ada's following list gets exactly one entry with bob's uuid and
        // handle, and bob's followers get ada.
        val following = Host.await(UserRepository.default.getUser(ada.uuid)).following.single()
        assertEquals(listOf(bob.uuid, "bob"), listOf(following.userUuid, following.userHandle))
        assertEquals("ada", Host.await(UserRepository.default.getUser(bob.uuid)).followers.single().userHandle)
        // Notifications are stored as a map keyed by id; exactly one must exist, with action
        // FOLLOW and ada as author.
        val notification = (Fixtures.read("notifications/${bob.uuid}/notifications") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(listOf("FOLLOW", ada.uuid), listOf(notification["action"], notification["authorUuid"]))

        // A second tap on the same button unfollows.
        Host.tap(profile.findViewById(R.id.btFollow))
        // Unfollowing the only entry removes both nodes, so each reads as null, not as an empty
        // list.
        Host.waitUntil { Fixtures.read("users/${ada.uuid}/following") == null && Fixtures.read("users/${bob.uuid}/followers") == null }
        assertEquals("Follow", profile.findViewById<TextView>(R.id.btFollow).text)
        assertEquals("0", profile.findViewById<TextView>(R.id.followers).text)
    }

    @Test
    fun shareProfileOpensTheChooserWithALinkToIt() {
        val (_, profile) = openProfile(Fixtures.signUp("ada"), bob)
        option(profile, "Share profile")
        lateinit var chooser: Intent
        // Keeps the first intent that Host.nextStarted returns; the system chooser wraps the share
        // intent.
        Host.waitUntil { Host.nextStarted(null)?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The text shared is in the wrapped intent, and it must carry bob's uuid and the word
        // "PROFILE".
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains(bob.uuid) && text.contains("PROFILE"))
    }

    @Test
    fun reportUserRecordsTheReportAndOnlyAdminsMayNuke() {
        val ada = Fixtures.signUp("ada")
        val (_, profile) = openProfile(ada, bob)
        Host.tap(profile.findViewById(R.id.options))
        // Looks through the texts of every window of the activity, so an entry in the opened
        // options menu counts; a non-admin must not see "Nuke user".
        assertFalse(Host.windows(profile).flatMap { Host.texts(it) }.contains("Nuke user"))
        Host.click(profile, "Report user")
        // A report is stored under the reported user's uuid, then the reporter's uuid, as a Long
        // value.
        Host.waitUntil { Fixtures.read("reports/users/${bob.uuid}/${ada.uuid}") is Long }
    }

    @Test
    fun blockedUsersPostsLeaveTheExploreFeed() {
        val ada = Fixtures.signUp("ada")
        val (main, profile) = openProfile(ada, bob)
        // Explore is loaded once first so bob's post is known to be shown before the block.
        Host.tap(main.findViewById(R.id.btExplore))
        Host.waitUntil { shown(main, "Played my first scale") }
        option(profile, "Block user")
        // Blocking stores bob under ada's blocked map, keyed by his uuid, with his handle.
        Host.waitUntil { Fixtures.read("users/${ada.uuid}/blocked/${bob.uuid}/handle") == "bob" }
        // Tapping Explore again reloads the feed, which then leaves out the blocked user's post.
        Host.tap(main.findViewById(R.id.btExplore))
        Host.waitUntil { !shown(main, "Played my first scale") }
    }

    @Test
    fun adminNukeShadowBansTheUserTheirPostsAndComments() {
        // A comment by bob on his own post, so the nuke has a comment to mark as well.
        val comment = Fixtures.comment(bob, bobsPost, "Thanks all")
        // signUp with admin = true makes root the viewer, which gives the options menu its "Nuke
        // user" entry.
        val (_, profile) = openProfile(Fixtures.signUp("root", admin = true), bob)
        option(profile, "Nuke user")
        // Waits on the comment flag; the user and post flags below are read once it is set.
        Host.waitUntil { Fixtures.read("comments/${bobsPost.uuid}/${comment.uuid}/shadowBanned") == true }
        assertEquals(true, Fixtures.read("users/${bob.uuid}/shadowBanned"))
        assertEquals(true, Fixtures.read("posts/${bobsPost.uuid}/shadowBanned"))
    }

    @Test
    fun othersSeeOnlyPublicGoalsAndUnbannedPublicPostsTheOwnerSeesAll() {
        val diary = Fixtures.post(bob, Fixtures.goal(bob, "Quit sugar", Visibility.PRIVATE), "Day one without sugar")
        val banned = Fixtures.post(bob, Fixtures.goal(bob, "Sing daily"), "Sang loudly")
        // Shadowbans only this post; its goal "Sing daily" stays public.
        ProfileViewModel().shadowbanPost(banned)
        // Reads the profile through the view model and keeps the goals and posts (the second and
        // third parts of the result) as sets, so order does not matter.
        fun seen() = Host.await(ProfileViewModel().getProfileData(bob.uuid))
            .let { (_, goals, posts) -> goals.map { it.name }.toSet() to posts.map { it.content }.toSet() }
        // Right after setUp bob is still the signed-in user, so as owner he sees all three goals
        // and all three posts, private and shadowbanned included.
        assertEquals(setOf("Learn the cello", "Quit sugar", "Sing daily") to setOf(bobsPost.content, diary.content, banned.content), seen())
        // Signing up ada makes her the viewer; the private goal and its post and the shadowbanned
        // post drop out, while "Sing daily" stays.
        Fixtures.signUp("ada")
        assertEquals(setOf("Learn the cello", "Sing daily") to setOf(bobsPost.content), seen())
    }
}
