/*
 * Backs a RecyclerView that lists one calendar day's goal events and posts in a single list.
 * setData rebuilds the list with goals first and posts after, and getItemViewType maps each entry
 * to a view type that onCreateViewHolder inflates into a goal or post row. onBindViewHolder casts
 * the entry at a position back to its kind and binds it with the click callbacks given to the
 * constructor. A like changes the post's likes list in place and redraws only that row, so the
 * liked state seen at the next bind comes from the mutated post.
 */
package com.brarora.androidapp.krush.presentation.calendar.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.presentation.view.DurationView
import com.brarora.androidapp.krush.presentation.view.HeaderContentView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.goal.GoalEventView
import com.brarora.androidapp.krush.presentation.view.post.ActionsView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class CalendarDetailsAdapter(
    private val userUuid: String,
    var dayMillis: Long,
    private val onLikeClicked: (Post, Boolean) -> Unit,
    private val onCommentClicked: (Post) -> Unit,
    private val onGoalDetailsClicked: (goalUuid: String) -> Unit,
    private val onPostOptionsClicked: (Post) -> Unit,
) : RecyclerView.Adapter<CalendarDetailsAdapter.ViewHolder>() {

    companion object {
        private const val TYPE_GOAL_EVENT = 1
        private const val TYPE_POST = 2
    }

    /**
     * Owned by the adapter and filled only by setData, which also fixes its order; positions index
     * straight into it.
     */
    private val data = ArrayList<CalendarDetailsItem>()

    /**
     * Sealed so the when in getItemViewType is exhaustive with no else branch.
     */
    sealed interface CalendarDetailsItem {
        class CalendarDetailsPost(val post: Post) : CalendarDetailsItem
        class CalendarDetailsGoalEvent(val goal: Goal) : CalendarDetailsItem
    }

    /**
     * Sealed so onBindViewHolder can handle each holder kind with a plain when.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class GoalViewHolder(itemView: View) : ViewHolder(itemView) {
        private val goalName = itemView.findViewById<TextView>(R.id.name)
        private val status = itemView.findViewById<GoalEventView>(R.id.goalStatus)
        private val goalDescription = itemView.findViewById<HeaderContentView>(R.id.goalDescription)
        private val viewProgress = itemView.findViewById<ImageView>(R.id.btProgress)
        private val category = itemView.findViewById<CategoryView>(R.id.category)
        private val goalDuration = itemView.findViewById<DurationView>(R.id.goalDuration)
        private val privateIcon = itemView.findViewById<ImageView>(R.id.iPrivate)

        /**
         * dayMillis goes to the status view so the goal's state is shown for the selected day;
         * tapping the progress icon passes only the goal uuid.
         */
        fun bind(goal: Goal, dayMillis: Long, onGoalDetailsClicked: (goalUuid: String) -> Unit) {
            goalName.text = goal.name
            goalDescription.setup(goal)
            status.setup(goal, dayMillis)
            category.setup(goal.category)
            privateIcon.setVisibleIf(goal.isPrivate)
            goalDuration.setup(goal)
            addSmallBounce(viewProgress)
            viewProgress.setOnClickListener { onGoalDetailsClicked(goal.uuid) }
        }
    }

    class PostViewHolder(itemView: View) : ViewHolder(itemView) {

        private val header = itemView.findViewById<UserHeaderView>(R.id.header)
        private val content = itemView.findViewById<TextView>(R.id.content)
        private val media = itemView.findViewById<MediaView>(R.id.media)
        private val interactions = itemView.findViewById<InteractionsView>(R.id.interactions)
        private val actions = itemView.findViewById<ActionsView>(R.id.actions)
        private val goalName = itemView.findViewById<CategoryView>(R.id.goalName)
        private val answers = itemView.findViewById<HeaderContentView>(R.id.answers)
        private val options = itemView.findViewById<ImageView>(R.id.postOptions)
        private val privateIcon = itemView.findViewById<ImageView>(R.id.privateVisibility)
        private val starred = itemView.findViewById<ImageView>(R.id.isStarred)

        fun bind(
            post: Post,
            isLiked: Boolean,
            onLikeClicked: (Post, Boolean) -> Unit,
            onCommentClicked: (Post) -> Unit,
            onGoalClicked: (goalUuid: String) -> Unit,
            onPostOptionsClicked: (Post) -> Unit,
        ) {
            header.setup(post)
            content.text = post.content
            privateIcon.setVisibleIf(post.isPrivate)
            starred.setVisibleIf(post.isStarred)

            addSmallBounce(goalName)
            // A post tied to a goal shows the goal and opens its details; otherwise an empty
            // listener replaces any listener left by a recycled row, and the category is shown
            // instead.
            if (post.goalName.isNotBlank()) {
                goalName.setOnClickListener {
                    onGoalClicked(post.goalUuid)
                }
                goalName.setup(post)
            } else {
                goalName.setOnClickListener {}
                goalName.setup(post.category)
            }
            // Hidden when there are no questions, though setup still receives the empty list.
            answers.setVisibleIf(post.questions.isNotEmpty())
            answers.setup(post.questions)
            media.load(post.media)
            interactions.setOnClickListener {
                onCommentClicked(post)
            }
            interactions.setup(post)

            actions.setup(post.streak)
            // isLiked is captured at bind time, so the click reports the inverse and flips the
            // icon at once, before the adapter rebinds the row with the updated likes.
            actions.setLikeListener {
                onLikeClicked(post, !isLiked)
                actions.setIsLiked(!isLiked)
            }
            actions.setOnCommentListener {
                onCommentClicked(post)
            }
            actions.setIsLiked(isLiked)

            addSmallBounce(options)
            options.setOnClickListener { onPostOptionsClicked(post) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_POST -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_post, parent, false)
                CalendarDetailsAdapter.PostViewHolder(view)
            }
            TYPE_GOAL_EVENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_calendar_details_goal, parent, false)
                CalendarDetailsAdapter.GoalViewHolder(view)
            }
            else -> TODO("Not Implemented")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is GoalViewHolder -> {
                // Relies on getItemViewType having given this position TYPE_GOAL_EVENT, which is
                // what created a GoalViewHolder for it.
                val goalEvent = data[position] as CalendarDetailsItem.CalendarDetailsGoalEvent
                holder.bind(goalEvent.goal, dayMillis, onGoalDetailsClicked)
            }
            is CalendarDetailsAdapter.PostViewHolder -> {
                val post = (data[position] as CalendarDetailsItem.CalendarDetailsPost).post
                // Liked when any like carries the current user's uuid; for likes from users a and
                // b with userUuid b the result is true.
                val isLiked = post.likes.map { it.userUuid }.contains(userUuid)
                // The wrapped like callback first informs the caller, then updates the post's own
                // likes list by adding the current user or removing every entry with this user's
                // uuid, so a rebind computes the new isLiked.
                holder.bind(
                    post,
                    isLiked,
                    onLikeClicked = { likePost, like ->
                        onLikeClicked(likePost, like)

                        if (like) likePost.likes.add(UserPreview.currentUser())
                        else likePost.likes.removeAll { it.userUuid == userUuid }
                        val i = data.indexOfFirst {
                            // The row is found again by post uuid rather than by the bound
                            // position, which can differ if the list was reset after binding.
                            it is CalendarDetailsItem.CalendarDetailsPost && it.post.uuid == likePost.uuid
                        }
                        notifyItemChanged(i)
                    },
                    onCommentClicked,
                    onGoalDetailsClicked,
                    onPostOptionsClicked,
                )
            }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        // Exhaustive over the sealed item kinds, so each entry always maps to one of the two
        // types.
        return when (val item = data[position]) {
            is CalendarDetailsItem.CalendarDetailsGoalEvent -> TYPE_GOAL_EVENT
            is CalendarDetailsItem.CalendarDetailsPost -> TYPE_POST
        }
    }

    /**
     * Replaces all contents, placing goals before posts whatever the input order; goals go in
     * ascending order of their completion status ordinal, and sortedBy is stable so equal statuses
     * keep input order.
     */
    fun setData(newData: List<CalendarDetailsItem>) {
        data.clear()

        newData.filterIsInstance<CalendarDetailsItem.CalendarDetailsGoalEvent>()
            .sortedBy { it.goal.completionStatus.status.ordinal }
            .toCollection(data)

        // Posts go starred first, then those with a goal name, then newest utcCreationTime; for A
        // (starred, no goal, t=1), B (goal, t=5) and C (goal, t=9) the order is A, C, B.
        newData.filterIsInstance<CalendarDetailsItem.CalendarDetailsPost>()
            .sortedWith(
                compareByDescending<CalendarDetailsItem.CalendarDetailsPost> { it.post.isStarred }
                    .thenByDescending { it.post.goalName.isNotBlank() }
                    .thenByDescending { it.post.utcCreationTime })
            .toCollection(data)

        // Every row is redrawn because the list is rebuilt with no diff against the old contents.
        notifyDataSetChanged()
    }

    /**
     * Counts goals and posts together, as held after the last setData.
     */
    val dataSize: Int
        get() = data.size

    fun isEmpty(): Boolean = data.isEmpty()
}
