/*
 * Shows a goal's detail screen as a list whose first row is a goal header and whose remaining rows
 * are the goal's posts, or a single "no posts" row when there are none. setData stores the goal,
 * author and posts and sorts the posts newest first; until it is called, both rows render as the
 * empty placeholder. onBindViewHolder gives each holder the shared goal and the callbacks it
 * needs. Liking from the header updates the goal's likes list in place and redraws the header from
 * that list.
 */
package com.brarora.androidapp.krush.presentation.goaldetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.presentation.view.DurationView
import com.brarora.androidapp.krush.presentation.view.HeaderContentView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.goal.DeadlineCountdownView
import com.brarora.androidapp.krush.presentation.view.goal.GoalActionsView
import com.brarora.androidapp.krush.presentation.view.goal.GoalStatusView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.getDateString
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import org.joda.time.DateTime
import org.joda.time.Days

class GoalDetailsAdapter(
    private val userUuid: String,
    private val onPostClicked: (Post) -> Unit,
    private val onGoalOptionsClicked: (Goal) -> Unit,
    private val onGoalLiked: (Goal, Boolean) -> Unit,
    private val onGoalCommentsClicked: (Goal) -> Unit
) : RecyclerView.Adapter<GoalDetailsAdapter.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * isItemFullSize.
     */
    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_POST = 2
        private const val TYPE_EMPTY = 3
    }

    /**
     * Only read when a header or post row is bound, and those rows exist only after setData has
     * assigned it.
     */
    private lateinit var goal: Goal
    private lateinit var author: User

    /**
     * Turns true in setData; until then position 0 is not treated as a header, so the unset goal
     * is never read.
     */
    private var isSetup = false

    /**
     * Kept sorted newest first by setData; adapter position p shows posts[p - 1] because the
     * header takes position 0.
     */
    private val posts: MutableList<Post> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_goal_details_header, parent, false)
            )
            TYPE_POST -> PostViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_preview_post, parent, false)
            )
            TYPE_EMPTY -> EmptyPostsViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_goal_details_no_posts, parent, false)
            )
            else -> TODO("Not Implemented")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder's subclass, fixed by the view type it was created for, decides how it is
        // bound.
        return when (holder) {
            is HeaderViewHolder -> {
                // Liked state is worked out from the goal's likes list on every bind, so it
                // follows the list changes made below.
                val isLiked = goal.likes.map { it.userUuid }.contains(userUuid)
                // The like callback edits goal.likes before notifying, so that the rebind it
                // triggers computes the new isLiked value.
                holder.bind(isLiked, goal, posts, onGoalOptionsClicked, { goal, isLiked ->
                    if (isLiked) {
                        goal.likes.add(UserPreview.currentUser())
                    } else {
                        goal.likes.removeAll { it.userUuid == userUuid }
                    }
                    onGoalLiked(goal, isLiked)
                    // Redraws the header so the like button and counts match the updated list.
                    notifyItemChanged(0)
                }, onGoalCommentsClicked)
            }
            is PostViewHolder -> holder.bind(goal, posts[position - 1], onPostClicked)
            is EmptyPostsViewHolder -> Unit
        }
    }

    override fun getItemCount(): Int {
        // With no posts the list shows the header plus one placeholder, so the count is 2; with 3
        // posts it is 1 + 3 = 4.
        return if (posts.isEmpty())
            2
        else
            posts.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Before setData, positions 0 and 1 both fall through to TYPE_EMPTY because posts is still
        // empty.
        return when {
            isSetup && position == 0 -> TYPE_HEADER
            posts.isEmpty() -> TYPE_EMPTY
            else -> TYPE_POST
        }
    }

    fun isEmpty() = posts.isEmpty()

    /**
     * Replaces all state at once; the posts are cleared first so repeated calls do not add
     * duplicates.
     */
    fun setData(goal: Goal, author: User, posts: List<Post>) {
        isSetup = true

        this.goal = goal
        this.author = author
        this.posts.clear()
        // A copy of the given list is sorted by utcCreationTime, largest first, so the newest post
        // sits just under the header.
        this.posts.addAll(posts.sortedByDescending { it.utcCreationTime })

        // A full refresh is used because the item count and the type of every row can change.
        notifyDataSetChanged()
    }

    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Header and placeholder rows count as full-size; post rows do not.
     */
    fun isItemFullSize(position: Int): Boolean {
        val type = getItemViewType(position)
        return type == TYPE_HEADER || type == TYPE_EMPTY
    }

    class EmptyPostsViewHolder(itemView: View) : ViewHolder(itemView) {

    }


    /**
     * Holds the views of the goal header row, looked up once when the holder is created.
     */
    class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {

        private val userHeader: UserHeaderView = itemView.findViewById(R.id.header)

        private val goalName: TextView = itemView.findViewById(R.id.goalName)
        private val goalDescription: HeaderContentView = itemView.findViewById(R.id.goalDescription)

        private val category: CategoryView = itemView.findViewById(R.id.category)
        private val goalDuration: DurationView = itemView.findViewById(R.id.goalDuration)
        private val goalDeadlineCountdown: DeadlineCountdownView = itemView.findViewById(R.id.goalDeadline)
        private val more = itemView.findViewById<ImageView>(R.id.more)
        private val privateIcon = itemView.findViewById<ImageView>(R.id.ivPrivate)

        private val completionAnswers: GoalCompletionStatusView = itemView.findViewById(R.id.completionAnswers)

        private val statusTag: GoalStatusView = itemView.findViewById(R.id.statusTag)

        private val actions: GoalActionsView = itemView.findViewById(R.id.actions)
        private val interactions: InteractionsView = itemView.findViewById(R.id.interactions)

        private val media: MediaView = itemView.findViewById(R.id.media)

        /**
         * Visibility is set on every bind, because a reused holder may still hold state from a
         * previous bind.
         */
        fun bind(
            isLiked: Boolean,
            goal: Goal,
            posts: List<Post>,
            onGoalOptionsClicked: (Goal) -> Unit,
            onGoalLiked: (Goal, Boolean) -> Unit,
            onGoalCommentsClicked: (Goal) -> Unit
        ) {
            userHeader.setup(goal)

            statusTag.setup(goal)
            // The status tag is shown only for paused goals, and the countdown below is shown only
            // for ongoing ones.
            statusTag.setVisibleIf(goal.isPaused)
            media.load(goal.media)

            addSmallBounce(more)

            more.setOnClickListener {
                onGoalOptionsClicked(goal)
            }

            goalDeadlineCountdown.setup(goal)
            goalDeadlineCountdown.setVisibleIf(goal.isOngoing)

            completionAnswers.setup(goal)

            privateIcon.setVisibleIf(goal.isPrivate)

            goalDescription.setup(goal)
            goalDuration.setup(goal)

            category.setup(goal.category)

            goalName.text = goal.name

            actions.setup(goal.posts.size)

            // Sends the opposite of the current liked state, so each tap toggles the like.
            actions.setLikeListener {
                onGoalLiked(goal, !isLiked)
            }

            actions.setOnCommentListener {
                onGoalCommentsClicked(goal)
            }

            actions.setIsLiked(isLiked)

            interactions.setup(goal)
        }
    }

    /**
     * A post row shows either the post's image or its text, but not both.
     */
    class PostViewHolder(itemView: View) : ViewHolder(itemView) {

        private val image: ImageView = itemView.findViewById(R.id.image)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val timeAgo: TextView = itemView.findViewById(R.id.timeAgo)

        private val starred: ImageView = itemView.findViewById(R.id.starred)

        fun bind(goal: Goal, post: Post, onPostClicked: (Post) -> Unit) {

            // The bounce and click listener are set again on every bind, so a reused holder
            // reports the post it now shows.
            addBounce(itemView)
            itemView.setOnClickListener {
                onPostClicked(post)
            }

            starred.setVisibleIf(post.isStarred)
            // Posts with media show the image and hide the text; posts without media do the
            // opposite.
            image.setVisibleIf(post.hasMedia())

            Glide.with(image.context)
                .load(post.media.url)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image)

            content.setVisibleIf(post.hasMedia().not())
            content.text = post.content

            val startDate = DateTime(goal.utcCreationTime).withTimeAtStartOfDay()
            val createdData = DateTime(post.utcCreationTime).withTimeAtStartOfDay()

            val days = Days.daysBetween(startDate, createdData).days

            // The label is built from the post's own creation time.
            timeAgo.text = getDateString(DateTime(post.utcCreationTime))

        }
    }
}
