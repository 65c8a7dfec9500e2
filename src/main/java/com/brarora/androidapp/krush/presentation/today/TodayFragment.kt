/*
 * Shows today's goals and posts in one RecyclerView, swapping between two adapters as the section
 * selector changes. Each emission from TodayViewModel.getTodayData() refreshes both adapters, so
 * switching sections only swaps the adapter and redoes the empty-state view. selectedSection is
 * the shared state that decides which list's emptiness drives noData. viewModel is assigned in
 * setup and read by the observers and click handlers, so setup has to run before them. Item
 * clicks, wrapped in debounce, open activities or option sheets, and post actions run view-model
 * calls whose errors show a banner.
 */
package com.brarora.androidapp.krush.presentation.today

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.common.AnswerBottomSheet
import com.brarora.androidapp.krush.presentation.completegoal.CompleteGoalActivity
import com.brarora.androidapp.krush.presentation.creategoal.CategorySelectionBottomSheet
import com.brarora.androidapp.krush.presentation.creategoal.CreateGoalActivity
import com.brarora.androidapp.krush.presentation.createnote.CreateNoteActivity
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.presentation.goaldurationextension.GoalDurationExtensionActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import com.brarora.androidapp.krush.util.brisk.tools.share
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.fragment_today.*

class TodayFragment : BaseFragment(R.layout.fragment_today) {

    // Being lateinit, reading this before setup() assigns it throws
    // UninitializedPropertyAccessException.
    lateinit var viewModel: TodayViewModel

    // Built along with the fragment; the chosen category goes to onNewGoalCategorySelected, which
    // opens CreateGoalActivity with it.
    private val goalCategorySelectionBottomSheet = CategorySelectionBottomSheet {
        onNewGoalCategorySelected(it)
    }

    // Hands out sheets by key; both "post_options" and "complete_goal" are fetched from here, once
    // to fill the sheet and again to show it.
    private val optionsSheetProvider = OptionsBottomSheetProvider()

    // Callbacks in order: open goal details, complete goal, open post comments, post options; the
    // last two share their handlers with todayPostAdapter.
    private val todayGoalAdapter = TodayGoalAdapter(
        { onGoalDetailsClicked(it) },
        { onCompleteGoalClicked(it) },
        { onOpenPostCommentsClicked(it) },
        { onPostOptionsClicked(it) }
    ).apply {
        // RecyclerView holds back a restored scroll position until this adapter has items, so the
        // position is not spent on the empty list shown before data arrives.
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    val editPostBottomSheet = AnswerBottomSheet()

    // Starts as GOALS to match the adapter set in setupViews; the section listeners keep it in
    // step with whichever adapter rvData holds.
    private var selectedSection = Section.GOALS

    private val todayPostAdapter = TodayPostAdapter(
        { onOpenPostCommentsClicked(it) },
        { onPostOptionsClicked(it) }
    ).apply {
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun setup() {
        viewModel = ViewModelProvider(this).get(TodayViewModel::class.java)
    }

    override fun setupViews() {
        // The goals list is shown first; onPostsClicked swaps in todayPostAdapter on the same view
        // and layout manager.
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.adapter = todayGoalAdapter

        goalCategorySelectionBottomSheet.setup(R.string.goal_category_title, R.string.goal_category_subtitle)
    }

    override fun attachObservers() {
        // The spinner shows only when the goals adapter has no items, so a subscription made while
        // a list is already on screen keeps it visible without a spinner; errors are only recorded
        // in Crashlytics.
        viewModel.getTodayData()
            .doOnSubscribe { loading.setVisibleIf(todayGoalAdapter.itemCount == 0) }
            .subscribe({ (goals, allPosts, todayGoalPosts, posts, streaks) ->
                requireView().apply {
                    loading.visibility = View.GONE

                    // Read before setData so it says whether the list was empty before this
                    // emission; only then does the view jump to the top, e.g. on the first load,
                    // while later updates keep the user's scroll.
                    val isEmpty = todayGoalAdapter.isEmpty()
                    todayGoalAdapter.setData(goals, allPosts, todayGoalPosts, streaks)
                    todayPostAdapter.setData(posts)

                    // Both adapters were just refreshed, but only the visible section's list
                    // decides the empty view: with POSTS selected and no posts, noData shows even
                    // if there are goals.
                    noData.setVisibleIf(
                        when (selectedSection) {
                            Section.GOALS -> goals.isEmpty()
                            Section.POSTS -> posts.isEmpty()
                        }
                    )
                    if (isEmpty)
                        rvData.scrollToPosition(0)
                }

            }, { FirebaseCrashlytics.getInstance().recordException(it) })
            .disposeOnPause()
    }

    override fun attachListeners() {
        sectionSelector.apply {
            // Swapping the adapter resets scroll to the top, and noData is recomputed from the
            // newly shown adapter; selectedSection is updated so later emissions check the right
            // list.
            onGoalsClicked = {
                rvData.adapter = todayGoalAdapter

                rvData.scrollToPosition(0)

                noData.setVisibleIf(todayGoalAdapter.isEmpty())

                selectedSection = Section.GOALS
            }

            onPostsClicked = {
                rvData.adapter = todayPostAdapter

                rvData.scrollToPosition(0)

                noData.setVisibleIf(todayPostAdapter.isEmpty())

                selectedSection = Section.POSTS
            }
        }

        // The add button has two actions, one for a goal and one for a post.
        fabAdd.apply {
            onCreateGoalClick = {
                createNewGoal()
            }
            onCreatePostClick = {
                createNote()
            }
        }
    }

    // Smoothly scrolls whichever adapter is currently attached back to its first item.
    fun scrollToTop() = rvData.smoothScrollToPosition(0)

    private fun createNewGoal() {
        debounce {
            // Cleared before showing, so a category picked on an earlier visit is not preselected.
            goalCategorySelectionBottomSheet.clearSelection()
            goalCategorySelectionBottomSheet.show(parentFragmentManager, "new-goal-category-selection")
        }
    }

    private fun createNote() {
        debounce {
            startActivity(CreateNoteActivity.newInstance())
        }
    }

    // region events

    private fun onNewGoalCategorySelected(category: Category) {
        debounce {
            startActivity(CreateGoalActivity.newInstance(category))
        }
    }

    private fun onPostOptionsClicked(post: Post) {
        debounce {
            // The option list is rebuilt on every click, so the star or unstar choice follows the
            // post's current isStarred value.
            val sheet = optionsSheetProvider.get("post_options")
            // The share action dismisses the sheet at once; its subscription is disposed with the
            // fragment, so sharing still happens after the sheet closes.
            sheet.setupWith(
                buildList {
                    add(
                        OptionButton(R.string.share_post, R.drawable.ic_share) { sheet ->
                            viewModel
                                .getDynamicLink(post)
                                .subscribe(
                                    { dynamicLink -> share(BaseApplication.getString(R.string.share_post), dynamicLink) },
                                    { Alerts.showErrorBanner(requireActivity()) }
                                )
                                .disposeOnDestroy()

                            // Dismissed at once without waiting for the link; the subscription is
                            // tied to the fragment's view, not to the sheet, so sharing still
                            // happens once the link resolves. A link error shows a banner.
                            sheet.dismiss()
                        }
                    )
                    // Only one of star or unstar is offered: an unstarred post gets "star" (set
                    // true), a starred one gets "unstar" (set false).
                    if (!post.isStarred) {
                        add(
                            OptionButton(R.string.star_post, R.drawable.ic_star) { sheet ->
                                viewModel
                                    .setPostIsStarred(post, true)
                                    .subscribe({
                                        // For starring, the sheet closes only after the update
                                        // succeeds; on failure it stays open and an error banner
                                        // is shown.
                                        sheet.dismiss()
                                    }, { Alerts.showErrorBanner(requireActivity()) })
                                    .disposeOnDestroy()
                            }
                        )
                    } else {
                        add(
                            OptionButton(R.string.unstar_post, R.drawable.ic_unstar) { sheet ->
                                viewModel
                                    .setPostIsStarred(post, false)
                                    .subscribe({ sheet.dismiss() }, { Alerts.showErrorBanner(requireActivity()) })
                                    .disposeOnDestroy()
                                sheet.dismiss()
                            }
                        )
                    }
                    add(
                        OptionButton(R.string.edit_post, R.drawable.ic_edit) { sheet ->
                            editPostBottomSheet.setup(
                                BaseApplication.getString(R.string.edit_post),
                                "",
                                post.content,
                                25 to 1024,
                                { content ->
                                    viewModel.updatePostContent(post, content).subscribe({}, { Alerts.showErrorBanner(requireActivity()) }).disposeOnDestroy()
                                }
                            )
                            // Shown on the parent fragment manager, the same one used for the
                            // options sheet, which is dismissed right after.
                            editPostBottomSheet.show(parentFragmentManager, "editPostBottomSheet")
                            sheet.dismiss()
                        }
                    )
                    // Delete is drawn in red; the sheet closes without waiting for the delete to
                    // finish, and a failure shows a banner.
                    add(
                        OptionButton(
                            R.string.delete_post,
                            R.drawable.ic_delete,
                            R.color.red,
                        ) { sheet ->
                            viewModel
                                .deletePost(post)
                                .subscribe({}, { Alerts.showErrorBanner(requireActivity()) })
                                .disposeOnDestroy()
                            sheet.dismiss()
                        }
                    )
                }
            )
            // Fetched again by the same key as the sheet filled above, then shown.
            optionsSheetProvider.get("post_options").show(parentFragmentManager)
        }
    }

    private fun onOpenPostCommentsClicked(post: Post) {
        debounce {
            startActivity(CommentsActivity.newInstance(post))
        }
    }

    private fun onGoalDetailsClicked(goal: Goal) {
        debounce {
            startActivity(GoalDetailsActivity.newInstance(goal.uuid))
        }
    }

    private fun onCompleteGoalClicked(goal: Goal) {
        debounce {
            // Three outcomes are offered: completed and failed both open CompleteGoalActivity with
            // the matching GoalStatus, and extending opens GoalDurationExtensionActivity; each
            // closes the sheet after starting its activity.
            optionsSheetProvider
                .get("complete_goal")
                .setupWith(
                    options = listOf(
                        OptionButton(
                            textRes = R.string.goal_completion_bottom_sheet_success,
                            iconRes = R.drawable.ic_check_simple,
                            onClick = { sheet ->
                                startActivity(CompleteGoalActivity.newInstance(goal, CompleteGoalActivity.GoalStatus.COMPLETE))
                                sheet.dismiss()
                            }
                        ),
                        OptionButton(
                            textRes = R.string.goal_completion_bottom_sheet_fail,
                            iconRes = R.drawable.ic_cross,
                            onClick = { sheet ->
                                startActivity(CompleteGoalActivity.newInstance(goal, CompleteGoalActivity.GoalStatus.FAILED))
                                sheet.dismiss()
                            }
                        ),
                        OptionButton(
                            textRes = R.string.goal_completion_bottom_sheet_extend_deadline,
                            iconRes = R.drawable.ic_extend_time,
                            onClick = { sheet ->
                                startActivity(GoalDurationExtensionActivity.newInstance(goal))
                                sheet.dismiss()
                            }
                        ),
                    ),
                    titleRes = R.string.goal_completion_bottom_sheet_title,
                )
            // Shown by fetching the same "complete_goal" key that was just filled.
            optionsSheetProvider
                .get("complete_goal")
                .show(parentFragmentManager)
        }
    }

    //endregion

    //region types

    private enum class Section {
        /**
         * GOALS pairs with todayGoalAdapter and POSTS with todayPostAdapter when the empty view is
         * decided.
         */
        GOALS,
        POSTS
    }

    //endregion
}
