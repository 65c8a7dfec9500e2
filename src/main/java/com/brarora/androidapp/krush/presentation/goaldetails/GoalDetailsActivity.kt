/*
 * Shows one goal and its posts in a three-column grid, and hosts the bottom sheets used to act on
 * them. setup creates the view model and the adapter. setupViews attaches that adapter to the
 * list. attachObservers calls updateData, which loads the user, goal and posts for the uuid in the
 * intent and hands them to the adapter. Clicks from the adapter and the post preview sheet open
 * option sheets or other screens, or call view model operations. Their Rx results show an error
 * banner on failure and usually call updateData again on success.
 */
package com.brarora.androidapp.krush.presentation.goaldetails

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.LoadingView
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.common.AnswerBottomSheet
import com.brarora.androidapp.krush.presentation.common.PreviewPostBottomSheet
import com.brarora.androidapp.krush.presentation.completegoal.CompleteGoalActivity
import com.brarora.androidapp.krush.presentation.editgoal.EditGoalActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.share

class GoalDetailsActivity : KrushActivity(R.layout.activity_goal_details) {

    companion object {
        private const val EXTRA_GOAL = "goal"

        /**
         * Builds the launch intent with the goal uuid under EXTRA_GOAL. getGoalUuid reads it back
         * with !!, so an intent built any other way without that extra crashes on the first load.
         */
        fun newInstance(
            goalUuid: String,
            context: Context = BaseApplication.appContext
        ): Intent {
            val intent = Intent(context, GoalDetailsActivity::class.java)
            intent.putExtra(EXTRA_GOAL, goalUuid)
            return intent
        }
    }

    /**
     * Assigned in setup; every handler and updateData read it, so none of them may run before
     * setup.
     */
    internal lateinit var viewModel: GoalDetailsViewModel

    private lateinit var detailsAdapter: GoalDetailsAdapter

    /**
     * Each sheet is created once per activity instance and reused on every show. postBottomSheet
     * is also dismissed from the post edit and delete options so the preview does not stay over
     * stale content.
     */
    internal val postBottomSheet = PreviewPostBottomSheet()
    private val optionsSheetProvider = OptionsBottomSheetProvider()
    internal val editPostBottomSheet = AnswerBottomSheet()
    private val editGoalNotesSheet = AnswerBottomSheet()

    override fun setup() {
        viewModel = ViewModelProvider(this).get(GoalDetailsViewModel::class.java)

        // The adapter gets the current user's uuid plus method references. onCommentClicked has a
        // Post and a Goal overload; which one is bound depends on the parameter type the adapter
        // declares.
        detailsAdapter =
            GoalDetailsAdapter(
                userUuid = viewModel.currentUserUuid,
                onPostClicked = ::onPostClicked,
                onGoalOptionsClicked = ::onGoalOptionsClicked,
                onGoalLiked = ::onGoalLiked,
                onGoalCommentsClicked = ::onCommentClicked
            )

        // The data arrives asynchronously, so restoring saved scroll state is held back until the
        // adapter has items; restoring into an empty list would lose the position.
        detailsAdapter.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun setupViews() {
        // The lookup reads detailsAdapter, which setup must have assigned. For example, a
        // full-size item takes all 3 spans and fills its row, while other items take 1 span each,
        // three to a row.
        val layoutManager = GridLayoutManager(this, 3)
        val lookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                return if (detailsAdapter.isItemFullSize(pos)) {
                    3
                } else {
                    1
                }
            }
        }

        layoutManager.spanSizeLookup = lookup

        findViewById<RecyclerView>(R.id.rvGoalDetails).apply {
            adapter = detailsAdapter
            setLayoutManager(layoutManager)
            // With no item animator, setData refreshes swap rows without change animations.
            itemAnimator = null
        }
    }

    override fun attachObservers() {
        updateData()
    }

    /**
     * Wrapped in debounce like most click handlers, so rapid repeated taps do not stack sheets or
     * activities.
     */
    internal fun onPostClicked(post: Post) = debounce {
        postBottomSheet.show(supportFragmentManager, "post-bottom-sheet")
        postBottomSheet.setup(
            currentUserUuid = viewModel.currentUserUuid,
            post = post,
            onLike = ::onPostLiked,
            onCommentClick = ::onCommentClicked,
            onOptionsClick = ::onPostOptionsClicked
        )
    }

    /**
     * post.likes is edited in place before the request is sent, so anything reading that list sees
     * the change at once. Unliking removes every entry whose userUuid matches the current user.
     * These subscriptions are not tied to the activity's lifetime, and errors show on whichever
     * activity is current.
     */
    internal fun onPostLiked(post: Post, isLiked: Boolean) {
        if (isLiked) {
            post.likes.add(UserPreview.currentUser())
            viewModel.likePost(post).subscribe({}, { Alerts.showErrorBanner(BaseActivity.currentActivity) })
        } else {
            post.likes.removeAll { it.userUuid == viewModel.currentUserUuid }
            viewModel.unlikePost(post).subscribe({}, { Alerts.showErrorBanner(BaseActivity.currentActivity) })
        }
    }

    /**
     * Unlike onPostLiked, the goal object is not changed locally; only the request is sent, and it
     * is disposed with the activity.
     */
    internal fun onGoalLiked(goal: Goal, isLiked: Boolean) {
        if (isLiked) {
            viewModel.likeGoal(goal).subscribe(
                { /*success*/ }, { error -> Alerts.showErrorBanner(this) }
            ).disposeOnDestroy()
        } else {
            viewModel.unlikeGoal(goal).subscribe(
                { /*success*/ }, { error -> Alerts.showErrorBanner(this) }
            ).disposeOnDestroy()
        }
    }

    private fun onCommentClicked(post: Post) = debounce {
        startActivity(CommentsActivity.newInstance(post))
    }

    private fun onCompleteGoalClicked(goal: Goal) = debounce {
        startActivity(CompleteGoalActivity.newInstance(goal, CompleteGoalActivity.GoalStatus.COMPLETE))
    }

    private fun onEditGoalClicked(goal: Goal) = debounce {
        startActivity(EditGoalActivity.newInstance(goal))
    }

    /**
     * On success the screen reloads through updateData so the adapter shows the goal's new status.
     */
    private fun onResumeGoalClicked(goal: Goal) = debounce {
        viewModel.resumeGoal(goal)
            .subscribe(
                { updateData() }, { error -> Alerts.showErrorBanner(this) }
            ).disposeOnDestroy()
    }

    private fun onPauseGoalClicked(goal: Goal) = debounce {
        viewModel.pauseGoal(goal)
            .subscribe(
                { updateData() }, { error -> Alerts.showErrorBanner(this) }
            ).disposeOnDestroy()
    }

    /**
     * Builds a two-button confirmation: the red button deletes the goal and closes the sheet, and
     * the other only closes it. The sheet is looked up again by the same "deleteGoal" key to show
     * it.
     */
    private fun onDeleteGoalClicked(goal: Goal) = debounce {
        optionsSheetProvider.get("deleteGoal")
            .setupWith(
                options = listOf(
                    OptionButton(R.string.delete_goal_button, R.drawable.ic_delete, R.color.red) {
                        bottomSheet ->
                        deleteGoal(goal)
                        bottomSheet.dismiss()
                    },
                    OptionButton(R.string.abandon_goal_button_cancel, R.drawable.ic_cross)
                        { bottomSheet -> bottomSheet.dismiss() }
                ),
                titleRes = R.string.delete_goal_title,
                subtitleRes = R.string.delete_goal_subtitle
            )

        optionsSheetProvider.get("deleteGoal").show(supportFragmentManager)
    }

    /**
     * The request is not tied to this activity's lifetime, so it still runs after finish().
     */
    internal fun deleteGoal(goal: Goal) {
        viewModel.deleteGoal(goal).subscribe({}, { Alerts.showErrorBanner(BaseActivity.currentActivity) })
        // Closes the screen without waiting for the delete to finish. A failed delete shows its
        // banner on whichever screen is current by then.
        finish()
    }

    /**
     * The option list is rebuilt from the goal's current state on every tap, so the choices follow
     * the latest loaded data.
     */
    internal fun onGoalOptionsClicked(goal: Goal) = debounce {
        optionsSheetProvider.get("options").apply {
            setupWith(getGoalOptions(goal))
            show(supportFragmentManager)
        }
    }

    /**
     * Every post gets Share. A post by another user adds Report; the current user's own post adds
     * star or unstar, Edit and Delete instead.
     */
    internal fun onPostOptionsClicked(post: Post) = debounce {
        optionsSheetProvider.get("post_options").setupWith(
            mutableListOf<OptionButton>().apply {
                add(OptionButton(R.string.share_post, R.drawable.ic_share, onClick = {
                    it.dismiss()
                    viewModel.getDynamicLink(post)
                        .subscribe(
                            { link -> share(BaseApplication.getString(R.string.share_post), link) },
                            { error -> Alerts.showErrorBanner(this@GoalDetailsActivity) }
                        ).disposeOnDestroy()
                }))
                if (viewModel.currentUserUuid != post.authorUuid) {
                    add(OptionButton(R.string.report_post, R.drawable.ic_warning, onClick = {
                        viewModel.reportPost(post)
                            .subscribe(
                                { /*success*/ }, { Alerts.showErrorBanner(this@GoalDetailsActivity) }
                            ).disposeOnDestroy()
                        it.dismiss()
                    }))
                } else {
                    // The isStarred value from the last load decides whether Star or Unstar is
                    // offered. The sheet closes and the screen reloads when the request succeeds.
                    add(if (!post.isStarred) {
                        OptionButton(R.string.star_post, R.drawable.ic_star, onClick = {
                            viewModel.setPostIsStarred(post, true).subscribe({
                                it.dismiss()
                                updateData()
                            }, { Alerts.showErrorBanner(this@GoalDetailsActivity) }).disposeOnDestroy()
                        })
                    } else {
                        OptionButton(R.string.unstar_post, R.drawable.ic_unstar, onClick = {
                            viewModel.setPostIsStarred(post, false).subscribe({
                                it.dismiss()
                                updateData()
                            }, { Alerts.showErrorBanner(this@GoalDetailsActivity) }).disposeOnDestroy()
                            it.dismiss()
                        })
                    })
                    // The edit sheet starts from the current content and accepts 25 to 1024
                    // characters. The saved text is sent to the view model and the screen reloads
                    // on success, while the options and preview sheets close right away.
                    add(
                        OptionButton(R.string.edit_post, R.drawable.ic_edit, onClick = {
                            editPostBottomSheet.setup(
                                title = BaseApplication.getString(R.string.edit_post),
                                subtitle = "",
                                initialAnswer = post.content,
                                minMaxCharacters = Pair(25, 1024),
                                onSave = { updated ->
                                    viewModel.updatePostContent(post, updated).subscribe({
                                        updateData()
                                    }, { Alerts.showErrorBanner(this@GoalDetailsActivity) }).disposeOnDestroy()
                                }
                            )
                            editPostBottomSheet.show(supportFragmentManager, "editPostBottomSheet")
                            it.dismiss()
                            postBottomSheet.dismiss()
                        })
                    )
                    // Both sheets close at once; the list reloads only after the delete succeeds.
                    add(
                        OptionButton(
                            R.string.delete_post,
                            R.drawable.ic_delete,
                            R.color.red,
                            onClick = {
                                viewModel.deletePost(post).subscribe({
                                    updateData()
                                }, { error -> Alerts.showErrorBanner(this@GoalDetailsActivity) }).disposeOnDestroy()
                                it.dismiss()
                                postBottomSheet.dismiss()
                            })
                    )
                }
            })
        optionsSheetProvider.get("post_options").show(supportFragmentManager)
    }

    private fun onCommentClicked(goal: Goal) = debounce {
        startActivity(CommentsActivity.newInstance(goal))
    }

    /**
     * Share is always offered. For example, an author sees Notes, Edit, Resume, Complete and
     * Delete on a paused goal. On an ongoing goal before its deadline, they see Notes, Edit,
     * Pause, Complete and Delete. On a goal that is neither ongoing nor paused, they see only
     * Notes and Edit.
     */
    private fun getGoalOptions(goal: Goal): MutableList<OptionButton> {
        return mutableListOf(
            OptionButton(R.string.share_goal, R.drawable.ic_share, onClick = {
                viewModel.getDynamicLink(goal).subscribe({
                    // The error callback is empty, so a failed link request for a goal shows
                    // nothing.
                    share(BaseApplication.getString(R.string.share_goal), it)
                }, {}).disposeOnDestroy()
                it.dismiss()
            })
        ).apply {
            if (goal.authorUuid == viewModel.currentUserUuid) {
                add(
                    OptionButton(R.string.edit_goal_notes, R.drawable.ic_notes, onClick = {
                        editGoalNotesSheet.setup(
                            title = BaseApplication.getString(R.string.edit_notes),
                            subtitle = "",
                            initialAnswer = goal.description[GoalDescriptionHeader.WHAT] ?: "",
                            minMaxCharacters = Pair(25, 1024),
                            onSave = { updated ->
                                viewModel.updateGoalNotes(goal, updated)
                                    .subscribe({ updateData() }, { Alerts.showErrorBanner(this@GoalDetailsActivity) }).disposeOnDestroy()
                            }
                        )
                        editGoalNotesSheet.show(supportFragmentManager, "editGoalNotesSheet")
                        it.dismiss()
                    })
                )
                add(
                    OptionButton(R.string.edit_goal, R.drawable.ic_edit, onClick = {
                        onEditGoalClicked(goal)
                        it.dismiss()
                    })
                )
                // Stops adding options for a goal that is neither ongoing nor paused, so it gets
                // no status, complete or delete actions.
                if (!goal.isOngoing && !goal.isPaused) return@apply
                if (goal.isPaused) {
                    add(OptionButton(R.string.resume_goal, R.drawable.ic_resume, onClick = {
                        onResumeGoalClicked(goal)
                        it.dismiss()
                    }))
                }
                if (!goal.isPastDeadline && !goal.isPaused) {
                    add(OptionButton(R.string.pause_goal, R.drawable.ic_pause, onClick = {
                        onPauseGoalClicked(goal)
                        it.dismiss()
                    }))
                }
                add(OptionButton(R.string.complete_goal, R.drawable.ic_check_simple, onClick = {
                    onCompleteGoalClicked(goal)
                    it.dismiss()
                }))
                add(OptionButton(R.string.delete_goal, R.drawable.ic_delete, R.color.red, onClick = {
                    onDeleteGoalClicked(goal)
                    it.dismiss()
                }))
            }
        }
    }

    /**
     * Called on first attach and after most successful edits. The disposable is dropped on pause,
     * so a load still running when the screen pauses is discarded.
     */
    internal fun updateData() {
        viewModel.getData(getGoalUuid()).subscribe(
            { (user, goal, list) ->
                val shouldScroll = detailsAdapter.isEmpty()
                detailsAdapter.setData(
                    goal,
                    user,
                    list
                )
                // The loading view is hidden after each successful load; hiding an already hidden
                // view has no effect.
                findViewById<LoadingView>(R.id.loading).visibility = View.GONE
                if (shouldScroll) {
                    (findViewById<RecyclerView>(R.id.rvGoalDetails).layoutManager as GridLayoutManager)
                        .scrollToPositionWithOffset(0, Int.MAX_VALUE)
                }
            },
            {
                // A failed load closes the screen. The banner is posted 100 ms later on
                // BaseActivity.currentActivity, so it goes to whichever activity is current by
                // then.
                error ->
                Handler().postDelayed({
                    Alerts.showErrorBanner(BaseActivity.currentActivity)
                }, 100)

                finish()
            }
        ).disposeOnPause()
    }

    /**
     * Throws if the intent lacks the extra that newInstance adds.
     */
    private fun getGoalUuid(): String = intent.getStringExtra(EXTRA_GOAL)!!
}
