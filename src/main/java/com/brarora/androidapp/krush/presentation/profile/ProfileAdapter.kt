/*
 * Shows a profile as a single RecyclerView list: a header row at position 0, then either the
 * user's posts or their goals, or one empty-state row when the chosen list has nothing in it.
 * setData must run before anything appears, because the item count stays zero until a user is set
 * and the header reads that user through a non-null accessor. The header's section selector
 * switches which list sits below it, using removal and insertion notifications. Follow and like
 * taps first edit the in-memory user or post, then re-bind the affected row and pass the change to
 * the caller's callbacks. Rows below the header map to list indices by subtracting one.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.presentation.view.DurationView
import com.brarora.androidapp.krush.presentation.view.HeaderContentView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.ProfilePictureView
import com.brarora.androidapp.krush.presentation.view.goal.GoalStatusView
import com.brarora.androidapp.krush.presentation.view.post.ActionsView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

/**
 * userUuid is compared with the profile's uuid, follower uuids and liker uuids to decide
 * own-account, following and liked states; the remaining parameters are callbacks forwarded to the
 * rows.
 */
class ProfileAdapter(
    private val userUuid: String,
    private val onUserOptionsClicked: (User) -> Unit,
    private val onFollowClicked: (User, Boolean) -> Unit,
    private val onPostLiked: (Post, Boolean) -> Unit,
    private val onGoalOpened: (String) -> Unit,
    private val onCommentsClicked: (Post) -> Unit,
    private val onProfilePictureClicked: (User) -> Unit,
    private val onPostOptionsClicked: (Post) -> Unit,
) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {

    /**
     * Stays null until setData; the user getter throws if read earlier, which getItemCount
     * prevents by reporting zero items while this is null.
     */
    private var _user: User? = null
    private val user: User
        get() = _user!!
    /**
     * Drives the item count, the view types below the header and which index the header's selector
     * shows; setData leaves it unchanged.
     */
    private var selectedView = SelectedView.POSTS

    /**
     * Owned copies replaced wholesale by setData; goals also feed the header's completed goals
     * while posts are shown.
     */
    private val posts = mutableListOf<Post>()
    private val goals = mutableListOf<Goal>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            TYPE_HEADER ->
                HeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_profile_header, parent, false),
                )
            TYPE_POST ->
                PostViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_profile_post, parent, false),
                )
            TYPE_GOAL ->
                GoalViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_profile_goal, parent, false),
                )
            TYPE_EMPTY_POSTS ->
                EmptyPostsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_profile_no_posts, parent, false),
                )
            TYPE_EMPTY_GOALS ->
                EmptyGoalsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_profile_no_goals, parent, false),
                )
            else -> TODO("Not Implemented")
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                // Recomputed on every header bind from the full goals list, so trophies and the
                // stats count do not depend on the selected section.
                val completedGoals = goals.filter { it.isCompleted }
                // isFollowing is true when the viewer's uuid is among this profile's follower
                // uuids.
                val followerIds = user.followers.map { it.userUuid }
                holder.bind(
                    user,
                    completedGoals,
                    user.uuid == userUuid,
                    followerIds.contains(userUuid),
                    selectedView,
                    { user, followed ->
                        if (followed) user.followers.add(UserPreview.currentUser())
                        else user.followers.removeAll { it.userUuid == userUuid }
                        // The lambda's user parameter shadows the property but refers to the same
                        // object passed in. Followers are edited locally first, then row 0 is
                        // re-bound so the button's text and tint flip at once. Unfollowing removes
                        // every entry carrying the viewer's uuid.
                        notifyItemChanged(0)
                        onFollowClicked(user, followed)
                    },
                    onUserOptionsClicked,
                    ::handleToggle,
                    onProfilePictureClicked,
                )
            }

            is PostViewHolder -> {
                // Position 0 is the header, so row 1 is posts[0]; this type is only returned when
                // posts is non-empty, giving rows 1 to posts.size.
                val post = posts[position - 1]
                // isLiked is true when the viewer's uuid is among the post's liker uuids.
                val likerIds = post.likes.map { it.userUuid }
                holder.bind(
                    post,
                    likerIds.contains(userUuid),
                    { post, liked ->
                        if (liked) {
                            // The like is recorded locally before the caller is told, so the
                            // re-bound row already shows the new count.
                            post.likes.add(UserPreview.currentUser())
                        } else {
                            post.likes.removeAll { it.userUuid == userUuid }
                        }
                        onPostLiked(post, liked)
                        // The row is found again from the post's current index plus one for the
                        // header, rather than from the position captured at bind time.
                        notifyItemChanged(posts.indexOf(post) + 1)
                    },
                    onCommentsClicked,
                    onGoalOpened,
                    onPostOptionsClicked,
                )
            }

            is GoalViewHolder -> {
                // Same offset as posts: row 1 shows goals[0].
                val goal = goals[position - 1]
                holder.bind(goal, onGoalOpened)
            }

            is EmptyPostsViewHolder, is EmptyGoalsViewHolder -> {} // do nothing
        }
    }

    /**
     * With 3 posts the count is 4 (header plus three rows); with no goals it is 2 (header plus the
     * empty-state row).
     */
    override fun getItemCount() =
        if (_user == null) {
            0
        } else {
            val count =
                when (selectedView) {
                    SelectedView.POSTS -> posts.size
                    SelectedView.GOALS -> goals.size
                }
            // There is always the header to render. If there are no other items, we'll
            //  render an "empty" state for which we need an additional view.
            if (count != 0) {
                count + 1
            } else {
                2
            }
        }

    /**
     * Below the header, every row takes the same type, chosen by the selected list and whether it
     * is empty. The final branch only completes the subjectless when, since the enum has two
     * values.
     */
    override fun getItemViewType(position: Int) =
        when {
            position == 0 -> TYPE_HEADER
            selectedView == SelectedView.POSTS ->
                if (posts.isEmpty()) {
                    TYPE_EMPTY_POSTS
                } else {
                    TYPE_POST
                }
            selectedView == SelectedView.GOALS ->
                if (goals.isEmpty()) {
                    TYPE_EMPTY_GOALS
                } else {
                    TYPE_GOAL
                }
            else -> TODO("Not Implemented")
        }

    /**
     * Both lists are sorted newest first, goals by statusTime and posts by utcCreationTime, and
     * copied in so the adapter never keeps the caller's lists. A full refresh follows because any
     * row may have changed.
     */
    fun setData(user: User, goals: List<Goal>, posts: List<Post>) {
        _user = user
        this.goals.clear()
        this.goals.addAll(goals.sortedByDescending { it.statusTime })
        this.posts.clear()
        this.posts.addAll(posts.sortedByDescending { it.utcCreationTime })
        notifyDataSetChanged()
    }

    /**
     * Reselecting the current section does nothing. The old count has to be read before
     * selectedView changes, because itemCount depends on it. Example: 3 posts to no goals gives 4
     * items before and 2 after, so 3 rows are removed at 1 and 1 empty row is inserted at 1.
     */
    private fun handleToggle(newSelectedView: SelectedView) {
        if (newSelectedView == selectedView) return
        val oldItemCount = itemCount
        selectedView = newSelectedView
        // The header at position 0 stays; only the items below it are replaced.
        notifyItemRangeRemoved(1, oldItemCount - 1)
        notifyItemRangeInserted(1, itemCount - 1)
    }

    /**
     * Sealed, so the when in onBindViewHolder names every subtype without an else branch.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    private class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        private val profilePic =
            itemView.findViewById<ProfilePictureView>(R.id.profilePictureFrame)
        private val displayName = itemView.findViewById<TextView>(R.id.displayName)
        private val handle = itemView.findViewById<TextView>(R.id.handle)
        private val bio = itemView.findViewById<TextView>(R.id.bio)
        private val website = itemView.findViewById<TextView>(R.id.link)
        private val follow = itemView.findViewById<TextView>(R.id.btFollow)
        private val section =
            itemView.findViewById<ProfileSectionedSelectorView>(R.id.section)
        private val stats = itemView.findViewById<UserStatsView>(R.id.stats)
        private val options = itemView.findViewById<ImageView>(R.id.options)
        private val trophies = itemView.findViewById<UserTrophiesView>(R.id.trophies)

        fun bind(
            user: User,
            completedGoals: List<Goal>,
            isOwnAccount: Boolean,
            isFollowing: Boolean,
            selectedView: SelectedView,
            onFollowClicked: (User, Boolean) -> Unit,
            onUserOptionsClicked: (User) -> Unit,
            onToggleClicked: (SelectedView) -> Unit,
            onProfilePictureClicked: (User) -> Unit,
        ) {
            profilePic.setup(user.picture, user.handle)
            profilePic.setClickListener { onProfilePictureClicked(user) }
            trophies.setup(completedGoals)
            stats.setup(user, completedGoals.size)
            displayName.text = user.displayName
            // Blank display names, bios and websites hide their views; the handle is always shown
            // with an @ prefix.
            displayName.setVisibleIf(user.displayName.isNotBlank())
            handle.text = "@${user.handle}"
            bio.setVisibleIf(user.bio.isNotBlank())
            bio.text = user.bio
            website.setVisibleIf(user.website.isNotBlank())
            website.text = user.website
            // The follow button is hidden when the profile belongs to the viewer.
            follow.setVisibleIf(!isOwnAccount)

            addSmallBounce(follow)
            // The listener sends the opposite of the bind-time state; only the re-bind triggered
            // through notifyItemChanged(0) updates that state for the next tap.
            follow.setOnClickListener { onFollowClicked(user, !isFollowing) }
            // Following shows the unfollow text on a gray tint; otherwise the follow text on the
            // highlight tint.
            follow.text =
                BaseApplication.getString(
                    if (isFollowing) R.string.unfollow else R.string.follow,
                )
            follow.backgroundTintList =
                ColorStateList.valueOf(
                    BaseApplication.getColor(
                        if (isFollowing) R.color.gray else R.color.highlight,
                    ),
                )

            addSmallBounce(options)
            options.setOnClickListener { onUserOptionsClicked(user) }

            // Both selector callbacks are reassigned on every bind. Index 0 is posts and 1 is
            // goals, so the selector matches selectedView after any re-bind.
            section.onGoalsClicked = { onToggleClicked(SelectedView.GOALS) }
            section.onPostsClicked = { onToggleClicked(SelectedView.POSTS) }
            when (selectedView) {
                SelectedView.POSTS -> section.selectIndex(0)
                SelectedView.GOALS -> section.selectIndex(1)
            }
        }
    }

    /**
     * Binds one post row; private posts hide their interaction summary and their like and comment
     * buttons.
     */
    private class PostViewHolder(itemView: View) : ViewHolder(itemView) {
        private val header = itemView.findViewById<UserHeaderView>(R.id.header)
        private val content = itemView.findViewById<TextView>(R.id.content)
        private val media = itemView.findViewById<MediaView>(R.id.media)
        private val interactions = itemView.findViewById<InteractionsView>(R.id.interactions)
        private val actions = itemView.findViewById<ActionsView>(R.id.actions)
        private val goalName = itemView.findViewById<CategoryView>(R.id.goalName)
        private val private = itemView.findViewById<ImageView>(R.id.ivPrivate)
        private val answers = itemView.findViewById<HeaderContentView>(R.id.answers)
        private val options = itemView.findViewById<ImageView>(R.id.postOptions)

        fun bind(
            post: Post,
            isLiked: Boolean,
            onLikeClicked: (Post, Boolean) -> Unit,
            onCommentClicked: (Post) -> Unit,
            onGoalClicked: (String) -> Unit,
            onPostOptionsClicked: (Post) -> Unit,
        ) {
            header.setup(post)
            this.private.setVisibleIf(post.isPrivate)
            content.text = post.content

            addSmallBounce(goalName)
            // A post tied to a named goal gets a chip that opens that goal's uuid. Otherwise the
            // chip shows the category, and its listener is replaced with an empty one so a
            // recycled holder cannot keep the previous post's goal action.
            if (!post.goalName.isBlank()) {
                goalName.setOnClickListener { onGoalClicked(post.goalUuid) }
                goalName.setup(post)
            } else {
                goalName.setOnClickListener {}
                goalName.setup(post.category)
            }

            // The answers section is hidden when the post has no questions.
            answers.setVisibleIf(post.questions.isNotEmpty())
            answers.setup(post.questions)
            media.load(post.media)
            interactions.setVisibleIf(!post.isPrivate)
            interactions.setOnClickListener { onCommentClicked(post) }
            interactions.setup(post)
            listOf(
                actions.findViewById<ImageView>(R.id.btLike),
                actions.findViewById<ImageView>(R.id.btComment),
            ).setVisibleIf(!post.isPrivate)
            actions.setup(post.streak, false)
            // Like taps send the inverse of the bind-time isLiked; the adapter's notifyItemChanged
            // re-binds the row with the updated value.
            actions.setLikeListener { onLikeClicked(post, !isLiked) }
            actions.setOnCommentListener { onCommentClicked(post) }
            actions.setIsLiked(isLiked)

            addSmallBounce(options)
            options.setOnClickListener { onPostOptionsClicked(post) }
        }
    }

    /**
     * Binds one goal row; a tap anywhere on the row passes the goal's uuid to the callback.
     */
    private class GoalViewHolder(itemView: View) : ViewHolder(itemView) {
        private val goalName = itemView.findViewById<TextView>(R.id.name)
        private val status = itemView.findViewById<GoalStatusView>(R.id.goalStatus)
        private val goalDescription =
            itemView.findViewById<HeaderContentView>(R.id.goalDescription)
        private val category = itemView.findViewById<CategoryView>(R.id.category)
        private val goalDuration = itemView.findViewById<DurationView>(R.id.goalDuration)
        private val header = itemView.findViewById<UserHeaderView>(R.id.userHeader)
        private val private = itemView.findViewById<ImageView>(R.id.ivPrivate)
        private val media = itemView.findViewById<MediaView>(R.id.mediaView)

        fun bind(goal: Goal, onGoalDetailsClicked: (String) -> Unit) {
            goalName.text = goal.name
            goalDescription.setup(goal)
            status.setup(goal)
            header.setup(goal)
            category.setup(goal.category)
            this.private.setVisibleIf(goal.isPrivate)
            goalDuration.setup(goal)
            media.load(goal.media)
            itemView.setOnClickListener { onGoalDetailsClicked(goal.uuid) }
        }
    }

    /**
     * Empty-state holders need no binding; their layouts are shown as inflated.
     */
    private class EmptyPostsViewHolder(itemView: View) : ViewHolder(itemView)

    private class EmptyGoalsViewHolder(itemView: View) : ViewHolder(itemView)

    /**
     * Which list appears below the header.
     */
    private enum class SelectedView {
        POSTS,
        GOALS,
    }

    /**
     * View type ids; they only need to be distinct from one another.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_POST = 1
        private const val TYPE_GOAL = 2
        private const val TYPE_EMPTY_POSTS = 3
        private const val TYPE_EMPTY_GOALS = 4
    }
}
