/*
 * Shows a scrollable feed of posts or public goals from ExploreViewModel in one RecyclerView and
 * swaps between two adapters depending on the selected section. Each load goes through
 * populateFeedWithPosts or populateFeedWithGoals. These cancel the previous load in
 * postFetchDisposable, show the spinner and clear it again in doFinally. Row callbacks from the
 * adapters lead to likes, comments, goal details and a per-post options sheet. The canRefresh flag
 * and the debounce wrapper stop repeated taps or pulls from starting overlapping work.
 */
package com.brarora.androidapp.krush.presentation.explore

import android.accounts.NetworkErrorException
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.share
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_explore.*

class ExploreFragment: BaseFragment(R.layout.fragment_explore) {

    private lateinit var viewModel: ExploreViewModel

    private val optionsSheetProvider = OptionsBottomSheetProvider()

    private val interestSelectionBottomSheet = DiscoverInterestSelectionBottomSheet(this::onInterestsUpdated)

    // Lazy because it reads viewModel, so the first access must come after setup has assigned
    // viewModel.
    private val postAdapter: FeedPostAdapter by lazy {
        FeedPostAdapter(
            viewModel.getCurrentUserUuid(),
            this::onLikePostClicked,
            this::onCommentClicked,
            this::onGoalNameClicked,
            this::onPostOptionsClicked
        )
    }
    private val goalAdapter: FeedGoalAdapter by lazy {
        FeedGoalAdapter(
            viewModel.getCurrentUserUuid(),
            this::onGoalNameClicked,
            this::onGoalLiked,
            this::onCommentClicked
        )
    }

    // Set to false by refresh and back to true only in the feed's doFinally, so a second
    // pull-to-refresh during a load is ignored.
    private var canRefresh = true

    private enum class SelectedView {
        GOALS, FOLLOWING, DISCOVER
    }

    // Chooses which ViewModel source refresh and onInterestsUpdated load. It starts on DISCOVER to
    // match the posts adapter installed in setupViews.
    private var selectedView = SelectedView.DISCOVER

    override fun setup() {
        viewModel = ViewModelProvider(this)[ExploreViewModel::class.java]
        refresh()
    }

    override fun setupViews() {
        rvPosts.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rvPosts.adapter = postAdapter
        filter.apply {
            addSmallBounce(this)
            setOnClickListener { onFilterClicked() }
        }
    }

    override fun attachListeners() {
        // Each section tap records the new view before loading, so a later refresh reloads the
        // same section.
        sectionSelector.onPostsClicked = { selectedView = SelectedView.DISCOVER; populateFeedWithPosts(viewModel.getDiscoverPosts()) }
        sectionSelector.onGoalsClicked = { selectedView = SelectedView.GOALS; populateFeedWithGoals(viewModel.getPublicGoals()) }
        swipeRefreshContainer.setOnRefreshListener { refresh() }
    }

    override fun onPause() {
        super.onPause()
        // Cancels any in-flight feed load. Disposal still runs doFinally, which resets canRefresh
        // so refresh works after resuming.
        postFetchDisposable.clear()
    }

    fun refresh() {
        // Pull-to-refresh while a load is running returns here without clearing the swipe spinner.
        // The running load's doFinally clears it.
        if (!canRefresh) { return }
        canRefresh = false
        // Collapses the toolbar instantly. The success handler expands it again with animation
        // once data arrives.
        appBarLayout.setExpanded(false, false)
        loading.visibility = View.VISIBLE
        when (selectedView) {
            SelectedView.FOLLOWING -> populateFeedWithPosts(viewModel.getFollowingPosts())
            SelectedView.DISCOVER -> populateFeedWithPosts(viewModel.getDiscoverPosts())
            SelectedView.GOALS -> populateFeedWithGoals(viewModel.getPublicGoals())
        }
    }

    private fun populateFeedWithGoals(feed: Single<List<Goal>>) {
        // Clearing first drops a late result from an earlier feed so it cannot overwrite this one.
        // Its doFinally hides the spinner, which is why visibility is set back to VISIBLE after
        // the clear.
        postFetchDisposable.clear()
        rvPosts.adapter = goalAdapter
        loading.visibility = View.VISIBLE
        // doFinally runs after success, after error and on disposal. The spinner, the swipe
        // indicator and canRefresh are therefore restored in every case.
        feed.doFinally {
            loading.visibility = View.GONE
            swipeRefreshContainer.isRefreshing = false
            canRefresh = true
        }.subscribe(
            {
                // Scrolls to the top before swapping data, so the new list is shown from its first
                // item.
                rvPosts.scrollToPosition(0)
                goalAdapter.setData(it)
                appBarLayout.setExpanded(true)
            },
            {
                // Network failures get a specific title and subtitle, and every other error gets
                // the generic banner. Both kinds are sent to Crashlytics.
                when (it) {
                    is NetworkErrorException -> Alerts.showErrorBanner(
                        requireActivity(),
                        BaseApplication.getString(R.string.error_network_title),
                        BaseApplication.getString(R.string.error_network_subtitle)
                    )
                    else -> Alerts.showErrorBanner(requireActivity())
                }
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        ).also { postFetchDisposable.add(it) }
    }

    private fun populateFeedWithPosts(feed: Single<List<Post>>) {
        postFetchDisposable.clear()
        rvPosts.adapter = postAdapter
        loading.visibility = View.VISIBLE
        // Same lifecycle as the goals feed. See populateFeedWithGoals.
        feed.doFinally {
            loading.visibility = View.GONE
            swipeRefreshContainer.isRefreshing = false
            canRefresh = true
        }.subscribe(
            {
                rvPosts?.scrollToPosition(0)
                // Unlike goals, posts are filtered or annotated by the adapter using the currently
                // selected interests.
                postAdapter.setData(it, viewModel.getSelectedInterests())
                appBarLayout?.setExpanded(true)
            },
            {
                when (it) {
                    is NetworkErrorException -> Alerts.showErrorBanner(
                        requireActivity(),
                        BaseApplication.getString(R.string.error_network_title),
                        BaseApplication.getString(R.string.error_network_subtitle)
                    )
                    else -> Alerts.showErrorBanner(requireActivity())
                }
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        ).also { postFetchDisposable.add(it) }
    }

    private fun onFilterClicked() {
        debounce {
            // The sheet is shown before the categories are set, so it opens and then reflects the
            // ViewModel's current selection.
            interestSelectionBottomSheet.show(parentFragmentManager, "interest-selection")
            interestSelectionBottomSheet.setSelectedCategories(viewModel.getSelectedInterests())
        }
    }

    // Holds only the current feed load. Like, share and report calls go to disposeOnDestroy
    // instead, so switching sections or pausing does not cancel them.
    private val postFetchDisposable: CompositeDisposable = CompositeDisposable()

    fun onLikePostClicked(post: Post, isLiked: Boolean) {
        // Both results are ignored. The adapter has already reflected the tap, and a failure is
        // not reported back to it.
        when (isLiked) {
            true -> viewModel.likePost(post).subscribe(
                { }, {}
            ).also { disposeOnDestroy(it) }
            else -> viewModel.unlikePost(post).subscribe(
                {}, {}
            ).also { disposeOnDestroy(it) }
        }
    }

    fun onGoalLiked(goal: Goal, isLiked: Boolean) {
        when (isLiked) {
            true -> viewModel.likeGoal(goal).subscribe(
                { }, {}
            ).also { disposeOnDestroy(it) }
            else -> viewModel.unlikeGoal(goal).subscribe(
                {}, {}
            ).also { disposeOnDestroy(it) }
        }
    }

    fun onPostOptionsClicked(post: Post) {
        debounce {
            // The provider is looked up by the same key here and in the show call below, so the
            // sheet configured here is the one shown.
            optionsSheetProvider.get(key = "options").apply {
                setupWith(
                    mutableListOf(
                        OptionButton(
                            textRes = R.string.share_post,
                            iconRes = R.drawable.ic_share,
                            onClick = { self ->
                                viewModel.getDynamicLink(post).subscribe(
                                    { link -> share(BaseApplication.getString(R.string.share_post), link) },
                                    { Alerts.showErrorBanner(requireActivity()) }
                                ).also { subscription -> disposeOnDestroy(subscription) }
                                self.dismiss()
                            }
                        )
                    ).also {
                        // Reporting and moderation only apply to other users' posts
                        if (viewModel.getCurrentUserUuid() != post.authorUuid) {
                            // For someone else's post the sheet has Share and Report. An admin
                            // also gets Shadowban, for three buttons. The author always sees Share
                            // alone.
                            it.add(
                                OptionButton(
                                    textRes = R.string.report_post,
                                    iconRes = R.drawable.ic_warning,
                                    onClick = { self ->
                                        viewModel.reportPost(post).subscribe(
                                            { }, { Alerts.showErrorBanner(requireActivity()) }
                                        ).also { disposable -> disposeOnDestroy(disposable) }
                                        self.dismiss()
                                    }
                                )
                            )
                            if (viewModel.isUserAdmin) {
                                it.add(
                                    OptionButton(
                                        textRes = R.string.shadowban_post,
                                        iconRes = R.drawable.ic_cross,
                                        backgroundColorRes = R.color.red,
                                        onClick = { self ->
                                            viewModel.shadowbanPost(post).also {
                                                // The sheet is dismissed right after shadowbanPost
                                                // returns, without waiting on any result.
                                                self.dismiss()
                                            }
                                        }
                                    )
                                )
                            }
                        }
                        // Returns the built list from also, so setupWith receives Share plus any
                        // added buttons.
                        it
                    }
                )
            }
            optionsSheetProvider.get(key = "options").show(parentFragmentManager)
        }
    }

    // Overloaded by argument type. The posts adapter and the goals adapter each bind the matching
    // version.
    private fun onCommentClicked(post: Post) {
        debounce {
            startActivity(CommentsActivity.newInstance(post))
        }
    }

    private fun onCommentClicked(goal: Goal) {
        debounce {
            startActivity(CommentsActivity.newInstance(goal))
        }
    }

    // Takes only the uuid, so both adapters can open goal details without a full Goal object.
    fun onGoalNameClicked(goalUuid: String) {
        debounce {
            startActivity(GoalDetailsActivity.newInstance(goalUuid))
        }
    }

    fun onInterestsUpdated(interests: List<Category>) {
        // The new interests are stored before reloading, so populateFeedWithPosts passes them to
        // the adapter. This reload skips the canRefresh check and can replace a load already in
        // progress.
        viewModel.setSelectedInterests(interests)
        when (selectedView) {
            SelectedView.FOLLOWING -> populateFeedWithPosts(viewModel.getFollowingPosts())
            SelectedView.DISCOVER -> populateFeedWithPosts(viewModel.getDiscoverPosts())
            SelectedView.GOALS -> populateFeedWithGoals(viewModel.getPublicGoals())
        }
    }

}
