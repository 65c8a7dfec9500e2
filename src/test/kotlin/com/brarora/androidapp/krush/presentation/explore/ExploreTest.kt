/*
 * Tests the Explore feed on the main screen and holds helpers other screen tests use. publish
 * stores a public post the way the create screens do. row and sheetTexts read a laid-out feed row
 * and the topmost sheet. startApp and openExplore launch MainActivity signed in and switch to
 * Explore. The tests cover feed order and what blocking and shadow-banning hide, the interest
 * filter sheet and its cache, the sheet across a rotation, and liking, sharing, reporting and an
 * admin's shadow-ban. In each test, the actions asserted belong to the user signed up last.
 */
package com.brarora.androidapp.krush.presentation.explore

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.util.cache.CurrentUserPreviewCache
import com.brarora.androidapp.krush.util.cache.UserInterestsCache
import io.reactivex.Completable
import org.joda.time.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A public post of [author] stored as CreatePostViewModel (with [goal]) or CreateNoteViewModel (without) stores it. */
internal fun publish(author: User, content: String, category: Category = Category.FITNESS, streak: Int = 0,
                     goal: Goal? = null, shadowBanned: Boolean = false): Post {
    // Without a goal, the goal fields fall back to empty strings and Period.ZERO, and category
    // comes from the argument. With a goal, the goal's category wins over the argument.
    val post = Post(author.uuid, author.handle, author.picture, 0, NoMedia, content, goalUuid = goal?.uuid ?: "",
        goalName = goal?.name ?: "", goalDuration = goal?.duration ?: Period.ZERO, category = goal?.category ?: category,
        isShadowBanned = shadowBanned, goalPostCount = 0, streak = streak, visibility = Visibility.PUBLIC)
    // Chains three writes so they run in order: the post, the author's list of post ids, then the
    // goal's post list. Completable.complete() keeps the chain whole when goal is null.
    // blockingAwait returns only after all three finish.
    PostRepository.default.insert(post).andThen(UserRepository.default.addUserPostUuid(author.uuid, post.uuid))
        .andThen(goal?.let { GoalRepository.default.addPost(it.uuid, post.uuid) } ?: Completable.complete()).blockingAwait()
    return post
}

/** The laid-out row at [position] of [list], scrolled to. */
internal fun row(list: RecyclerView, position: Int): View {
    // scrollToPosition only asks for layout; polling until a view holder exists for the position
    // is what makes the non-null assertion below hold.
    list.scrollToPosition(position)
    Host.waitUntil { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The texts of the topmost sheet [activity] shows. */
internal fun sheetTexts(activity: android.app.Activity) = Host.windows(activity).drop(1).last().let(Host::texts)

/** MainActivity as a signed-in launch opens it, once it has cached the user's preview (which likes and comments carry). */
internal fun startApp(): MainActivity = Host.start<MainActivity>(MainActivity.newInstance()).also {
    // getCurrentUserUuid must not be null, so a user has to be signed in before startApp. The wait
    // then blocks until the preview cache holds that user's entry.
    val me = UserRepository.default.getCurrentUserUuid()!!
    Host.waitUntil { CurrentUserPreviewCache().loadLocal()?.containsKey(me) == true }
}

/** Starts the app signed in and taps the navigation bar's Explore button; returns it with the feed list. */
internal fun openExplore(): Pair<MainActivity, RecyclerView> {
    val main = startApp()
    Host.tap(main.findViewById(R.id.btExplore))
    // The same rvPosts list also shows goals after the Goals tab is chosen.
    return main to main.findViewById(R.id.rvPosts)
}

/** The Explore feed, its interest filter, and liking, sharing, reporting and shadow-banning posts. */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * Scrolls to every row so its holder exists and reads its content text. Rows without a content
     * view give null, which is why expected entries are nullable.
     */
    private fun contents(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.content)?.text?.toString() }

    private fun assertFeed(list: RecyclerView, vararg expected: String?) {
        // runCatching swallows the 8000 ms wait's timeout, so a wrong feed fails through
        // assertEquals with both lists shown instead of a bare timeout.
        runCatching { Host.waitUntil(8000) { contents(list) == expected.toList() } }
        assertEquals(expected.toList(), contents(list))
    }

    /**
     * Passes once the list shows the empty-state text "No posts yet", with the same 8000 ms limit.
     */
    private fun noData(list: RecyclerView) = Host.waitUntil(8000) { Host.texts(list).contains("No posts yet") }

    @Test
    fun feedShowsPublicPostsByScoreWithoutBlockedOrShadowBannedAuthorsRefreshesAndListsPublicGoals() {
        val bob = Fixtures.signUp("bob")
        val run = publish(bob, "Ran ten kilometres along the river", streak = 3)
        Fixtures.goal(bob, "Run a marathon this spring")
        val cara = Fixtures.signUp("cara")
        val read = publish(cara, "Read two chapters of Dune tonight", Category.READING)
        Fixtures.goal(cara, "Read twenty books this year", Visibility.PRIVATE, category = Category.READING)
        val dan = Fixtures.signUp("dan")
        publish(dan, "Lifted weights at the gym today")
        // A shadow-banned post by another user must stay out of the feed.
        publish(Fixtures.signUp("eve"), "Cheap followers at my site", shadowBanned = true)
        val ada = Fixtures.signUp("ada")
        // The current user's own post is shadow-banned too, yet the expected feed below still
        // lists it, so shadow-banning hides a post only from others.
        val own = publish(ada, "Stretched for twenty minutes", streak = 1, shadowBanned = true)
        // Blocking this author must drop their post from the feed.
        UserRepository.default.blockUser(dan).blockingAwait()

        // Worked order: run gains three streak hours and own one, so run leads though it is the
        // oldest. own comes next, read with no streak follows, and the blocked and shadow-banned
        // posts are absent.
        val (main, list) = openExplore()
        // Remote Config weighs each streak day as an hour, which lifts older posts above newer ones (posts written
        // within one millisecond would otherwise tie).
        assertFeed(list, run.content, own.content, read.content)

        // Stored after the feed loaded, it shows only after tapping Explore again. Being newest
        // with no streak, it ranks above read but below the streak-lifted posts.
        val book = publish(cara, "Finished the whole book in one sitting", Category.READING)
        Host.tap(main.findViewById(R.id.btExplore))
        assertFeed(list, run.content, own.content, book.content, read.content)

        // The Goals tab must list the public goal and leave out the private one.
        Host.click(main, "Goals")
        Host.waitUntil { Host.texts(list).contains("Run a marathon this spring") }
        assertFalse(Host.texts(list).contains("Read twenty books this year"))
    }

    @Test
    fun filterSheetSavesTheChosenInterestsAndReloadsTheFeed() {
        val bob = Fixtures.signUp("bob")
        val run = publish(bob, "Ran ten kilometres along the river")
        // Its streak of 1 lifts it above the newer run post, as the expected order shows.
        val read = publish(bob, "Read two chapters of Dune tonight", Category.READING, streak = 1)
        Fixtures.signUp("ada")
        val (main, list) = openExplore()
        assertFeed(list, read.content, run.content)

        Host.tap(main.findViewById(R.id.filter))
        // Tapping Fitness in the sheet deselects it, so after Done only the reading post matches.
        Host.click(main, "Fitness")
        Host.click(main, "Done")
        assertFeed(list, read.content)
        // The cached interests' keys must equal every Category.get() entry except FITNESS.
        assertEquals((Category.get() - Category.FITNESS).map { it.name }.toSet(), UserInterestsCache().loadLocal()!!.keys)

        Host.tap(main.findViewById(R.id.filter))
        // Deselecting Reading as well leaves no interest that matches bob's posts, so the feed
        // shows its empty state.
        Host.click(main, "Reading")
        Host.click(main, "Done")
        noData(list)
    }

    @Test
    fun theShownFilterSheetOutlivesARotation() {
        Fixtures.signUp("ada")
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.tap(main.findViewById(R.id.btExplore))
        Host.tap(main.findViewById(R.id.filter))
        // Host.rotate returns the recreated activity; after Host.pump, its topmost sheet must
        // still list Fitness.
        val turned = Host.rotate(main)
        Host.pump()
        assertTrue(sheetTexts(turned).contains("Fitness"))
    }

    @Test
    fun likeThenUnlikeFollowsTheCountAndNotifiesTheAuthor() {
        val bob = Fixtures.signUp("bob")
        val post = publish(bob, "Ran ten kilometres along the river")
        val ada = Fixtures.signUp("ada")
        val (_, list) = openExplore()
        assertFeed(list, post.content)

        Host.tap(row(list, 0).findViewById(R.id.btLike))
        // A like stores the liker's handle under posts/<post>/likes/<user>.
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/likes/${ada.uuid}/handle") == "ada" }
        // The interactions row shows the count "1" and the word "like".
        assertEquals(listOf("1", "like"), Host.texts(row(list, 0).findViewById<View>(R.id.interactions)))
        // The notification key joins the liker's uuid, the post's uuid and "LIKEPOST", and its
        // action must read "LIKE".
        Host.waitUntil { Fixtures.read("notifications/${bob.uuid}/notifications/${ada.uuid}${post.uuid}LIKEPOST/action") == "LIKE" }

        Host.tap(row(list, 0).findViewById(R.id.btLike))
        // Unliking the only like removes the whole likes node, and the interactions row is then
        // hidden.
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/likes") == null }
        assertFalse(row(list, 0).findViewById<View>(R.id.interactions).isShown)
    }

    @Test
    fun shareOpensTheShareSheetWithThePostLink() {
        val post = publish(Fixtures.signUp("bob"), "Ran ten kilometres along the river")
        Fixtures.signUp("ada")
        val (main, list) = openExplore()
        assertFeed(list, post.content)

        Host.tap(row(list, 0).findViewById(R.id.postOptions))
        Host.click(main, "Share post")
        var chooser: Intent? = null
        // Polls Host.nextStarted until an intent appears, since the share intent is started
        // asynchronously.
        Host.waitUntil { chooser = Host.nextStarted(null); chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the send intent, whose text is a URL carrying another URL in its link
        // query parameter. That inner URL names the post by destinationUuid and destination
        // PREVIEW_POST.
        val link = Uri.parse(chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val target = Uri.parse(link.getQueryParameter("link"))
        assertEquals(post.uuid, target.getQueryParameter("destinationUuid"))
        assertEquals("PREVIEW_POST", target.getQueryParameter("destination"))
    }

    @Test
    fun reportIsOfferedOnOthersPostsAndRecordsThePostAndItsAuthor() {
        val bob = Fixtures.signUp("bob")
        val post = publish(bob, "Ran ten kilometres along the river")
        val ada = Fixtures.signUp("ada")
        val own = publish(ada, "Stretched for twenty minutes", streak = 1)
        val (main, list) = openExplore()
        // The user's own post has streak 1, so it is row 0 and the other author's post is row 1.
        assertFeed(list, own.content, post.content)

        // Only another user's post offers "Report post"; row 0, the user's own post, later shows
        // just "Share post".
        Host.tap(row(list, 1).findViewById(R.id.postOptions))
        assertEquals(listOf("Share post", "Report post"), sheetTexts(main))
        Host.click(main, "Report post")
        // A report writes under reports/posts/<post>/<reporter> and
        // reports/users/<author>/<reporter>.
        Host.waitUntil { Fixtures.read("reports/posts/${post.uuid}/${ada.uuid}") != null }
        assertNotNull(Fixtures.read("reports/users/${bob.uuid}/${ada.uuid}"))
        // One window left means the options sheet closed after reporting.
        assertEquals(1, Host.windows(main).size)

        Host.tap(row(list, 0).findViewById(R.id.postOptions))
        assertEquals(listOf("Share post"), sheetTexts(main))
    }

    @Test
    fun adminShadowbansAPostWhichThenLeavesTheFeed() {
        val post = publish(Fixtures.signUp("bob"), "Ran ten kilometres along the river")
        // Signing up with admin = true adds "Shadowban post" as a third option.
        Fixtures.signUp("sam", admin = true)
        val (main, list) = openExplore()
        assertFeed(list, post.content)

        Host.tap(row(list, 0).findViewById(R.id.postOptions))
        assertEquals(listOf("Share post", "Report post", "Shadowban post"), sheetTexts(main))
        Host.click(main, "Shadowban post")
        // The post's shadowBanned flag becomes true, and a feed reload then shows no posts.
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/shadowBanned") == true }
        Host.tap(main.findViewById(R.id.btExplore))
        noData(list)
    }
}
