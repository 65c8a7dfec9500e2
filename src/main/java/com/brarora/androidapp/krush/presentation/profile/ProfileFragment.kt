/*
 * Shows a user's profile as a single vertical list of the user, their goals and their posts, and
 * handles every action taken from that list. setup() must run before anything touches the adapter,
 * because the lazily built adapter reads the view model when it is first used. attachObservers()
 * asks the view model for data using the profile uuid supplied by the host activity, then passes
 * the result to the adapter. The adapter's callbacks come back to the handlers below. Those
 * handlers either call the view model, open another screen, or fill a reusable bottom sheet with
 * options.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.presentation.brisk.view.LoadingView
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.onboarding.OnboardingActivity
import com.brarora.androidapp.krush.presentation.profile.edit.EditProfileActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.share
import io.reactivex.Completable
import java.util.concurrent.TimeUnit

class ProfileFragment : BaseFragment(R.layout.fragment_profile) {

    /**
     * Assigned in setup(). Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ProfileViewModel
    /**
     * A single provider serves both menus, which are looked up by the keys "options" and
     * "post_options".
     */
    private val optionsSheetProvider = OptionsBottomSheetProvider()

    /**
     * Built on first access, so it captures viewModel.currentUserUuid once, at that moment, and
     * that value decides which rows show owner-only controls.
     */
    private val profileAdapter by lazy {
        ProfileAdapter(
            viewModel.currentUserUuid,
            ::onUserOptionsClicked,
            ::onFollowClicked,
            ::onPostLiked,
            ::onGoalNameClicked,
            ::onCommentClicked,
            ::onProfilePictureClicked,
            ::onPostOptionsClicked
        ).apply {
            // Keeps RecyclerView from restoring the saved scroll position until setData has
            // supplied items, so a restored position is not lost against an empty list.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
    }

    override fun setup() {
        // Scoped to this fragment rather than to the activity, so the instance is not shared with
        // other fragments.
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rvProfile).apply {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = profileAdapter
        }
    }

    override fun attachObservers() {
        // The host activity must implement ProfileNavigationManager, or this cast throws
        // ClassCastException. The subscription is disposed on pause, so the data only reaches the
        // adapter while the fragment is active.
        viewModel.getProfileData((requireActivity() as ProfileNavigationManager).getProfileUuid())
            .subscribe(
            { (user, goals, posts) ->
                requireView().findViewById<LoadingView>(R.id.loading).visibility = View.GONE
                // The result is destructured into user, goals and posts, in that order.
                profileAdapter.setData(user, goals, posts)
            },
            {
            }
        ).disposeOnPause()
    }

    fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.rvProfile).smoothScrollToPosition(0)
        // smoothScrollToPosition can still be animating on a long list. After 300 ms the list is
        // jumped to position 0 so it ends at the top regardless.
        Completable.timer(300, TimeUnit.MILLISECONDS)
            .defaultSchedulers()
            .subscribe {
                requireView().findViewById<RecyclerView>(R.id.rvProfile).scrollToPosition(0)
            }
            .disposeOnPause()
    }

    private fun onUserOptionsClicked(user: User) = debounce{
        // The option list is rebuilt on every tap, and share always comes first. On your own
        // profile the sheet holds share, edit and logout. On another user's profile it holds
        // share, report and block, plus nuke when isUserAdmin is true.
        optionsSheetProvider.get("options").setupWith(
            mutableListOf<OptionButton>().apply {
                add(OptionButton(
                    R.string.share_profile,
                    R.drawable.ic_share
                ) {
                    // The sheet is dismissed straight away. The link request is tied to destroy
                    // rather than to the sheet, so share() can still run after the sheet has
                    // closed.
                    viewModel.getDynamicLink(user).subscribe(
                        {
                            share(BaseApplication.getString(R.string.share_profile), it)
                        },
                        {}
                    ).disposeOnDestroy()
                    it.dismiss()
                })
                if (viewModel.currentUserUuid == user.uuid) {
                    add(OptionButton(R.string.profile_edit, R.drawable.ic_edit) { bottomSheet ->
                        onEditProfileClicked()
                        bottomSheet.dismiss()
                    })

                    add(OptionButton(R.string.profile_logout, R.drawable.ic_logout) { bottomSheet ->
                        logout()
                        bottomSheet.dismiss()
                    })
                } else {
                    add(OptionButton(R.string.report_user, R.drawable.ic_warning) { bottomSheet ->
                        viewModel.reportUser(user).subscribe({}, {}).disposeOnDestroy()
                        bottomSheet.dismiss()
                    })

                    add(OptionButton(R.string.block_user, R.drawable.ic_block) { bottomSheet ->
                        viewModel.blockUser(user).subscribe({}, {}).disposeOnDestroy()
                        bottomSheet.dismiss()
                    })

                    if(viewModel.isUserAdmin) {
                        add(OptionButton(R.string.nuke_user, R.drawable.ic_cross, R.color.red) { bottomSheet ->
                            viewModel.nukeUser(user).subscribe({}, {}).disposeOnDestroy()
                            bottomSheet.dismiss()
                        })
                    }
                }
            }
        )
        optionsSheetProvider.get("options").show(parentFragmentManager)
    }

    /**
     * The host must be MainActivity. On success the loading state is left on and onboarding
     * starts. On error the loading state is cleared and an error banner is shown.
     */
    private fun logout() = debounce{
        (requireActivity() as MainActivity).setLoading(true)
        viewModel.logout().subscribe(
            {requireActivity().startActivity(OnboardingActivity.newInstance())},
            {
                (requireActivity() as MainActivity).setLoading(false)
                Alerts.showErrorBanner(requireActivity())
            }
        ).disposeOnDestroy()
    }

    private fun onEditProfileClicked() = debounce{
        startActivity(EditProfileActivity.newInstance())
    }

    /**
     * isFollowed is the state the adapter reports. For example, true calls follow(user) and false
     * calls unfollow(user).
     */
    private fun onFollowClicked(user: User, isFollowed: Boolean) {
        if (isFollowed) {
            viewModel.follow(user).subscribe({}, {}).disposeOnDestroy()
        } else {
            viewModel.unfollow(user).subscribe({}, {}).disposeOnDestroy()
        }
    }

    private fun onPostOptionsClicked(post: Post) = debounce{
        optionsSheetProvider.get("post_options").setupWith(
            mutableListOf<OptionButton>().apply {
                add(OptionButton(
                    R.string.share_post,
                    R.drawable.ic_share
                ) {
                    viewModel.getDynamicLink(post).subscribe(
                        {
                            share(BaseApplication.getString(R.string.share_post), it)
                        },
                        {}
                    ).disposeOnDestroy()
                    it.dismiss()
                })

                // Only share is offered on your own posts. Posts by others also get report, plus
                // shadowban for admins.
                if (viewModel.currentUserUuid != post.authorUuid) {
                    add(OptionButton(R.string.report_post, R.drawable.ic_warning) { bottomSheet ->
                        viewModel.reportPost(post).subscribe({}, {}).disposeOnDestroy()
                        bottomSheet.dismiss()
                    })

                    if (viewModel.isUserAdmin) {
                        add(OptionButton(
                            R.string.shadowban_post,
                            R.drawable.ic_cross,
                            R.color.red
                        ) { bottomSheet ->
                            viewModel.shadowbanPost(post)
                            bottomSheet.dismiss()
                        })
                    }
                }
            }
        )
        optionsSheetProvider.get("post_options").show(parentFragmentManager)
    }

    /**
     * Same pattern as follow. For example, isLiked = true calls likePost(post) and false calls
     * unlikePost(post).
     */
    private fun onPostLiked(post: Post, isLiked: Boolean) {
        if (isLiked) {
            viewModel.likePost(post).subscribe({}, {}).disposeOnDestroy()
        } else {
            viewModel.unlikePost(post).subscribe({}, {}).disposeOnDestroy()
        }
    }

    private fun onCommentClicked(post: Post) = debounce{
        startActivity(CommentsActivity.newInstance(post))
    }

    private fun onGoalNameClicked(goalUuid: String) = debounce{
        startActivity(GoalDetailsActivity.newInstance(goalUuid))
    }

    /**
     * Only your own picture opens the editor. Tapping someone else's picture does nothing.
     */
    private fun onProfilePictureClicked(user: User) = debounce{
        if(user.uuid == viewModel.currentUserUuid) {
            onEditProfileClicked()
        }
    }
}
