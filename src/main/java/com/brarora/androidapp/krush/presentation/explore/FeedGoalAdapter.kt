/*
 * Shows a feed of goals as cards in a RecyclerView, one card per goal. setData replaces the
 * adapter's list and redraws every row. onBindViewHolder works out whether the current user has
 * liked each goal and whether it is the top row, then passes both to GoalViewHolder.bind, which
 * fills the card and wires its clicks. A like tap first changes that goal's likes list in place,
 * then reports to the caller and redraws that row so it shows the new state.
 */
package com.brarora.androidapp.krush.presentation.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.presentation.view.DurationView
import com.brarora.androidapp.krush.presentation.view.HeaderContentView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.goal.DeadlineCountdownView
import com.brarora.androidapp.krush.presentation.view.goal.GoalActionsView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.dpToPx
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class FeedGoalAdapter (
        private val userUuid: String,
        private val onGoalDetailsClicked: (goalUuid: String) -> Unit,
        private val onGoalLiked: (goal: Goal, isLiked: Boolean) -> Unit,
        private val onGoalCommentsClicked: (goal: Goal) -> Unit
) : RecyclerView.Adapter<FeedGoalAdapter.GoalViewHolder>() {

    /**
     * The adapter's own copy of the feed; change it only through setData so the change notices
     * sent to RecyclerView match the contents.
     */
    private val goals = ArrayList<Goal>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_goal_feed, parent, false)
        return GoalViewHolder(view)
    }

    override fun onBindViewHolder(holder: GoalViewHolder, position: Int) {
        val goal = goals[position]
        val isFirstPost = position == 0
        // A goal counts as liked if any entry in its likes has the current userUuid.
        val isLiked = goals[position].likes.map { it.userUuid }.contains(userUuid)
        holder.bind(goal, isFirstPost, isLiked, onGoalDetailsClicked,
                { goal, value ->
                    when (value) {
                        // This edits the shared Goal object, so the likes count and liked state
                        // shown after the redraw come from this local change, not from a reload.
                        true -> goal.likes.add(UserPreview.currentUser())
                        false -> goal.likes.removeAll { it.userUuid == userUuid }
                    }
                    onGoalLiked(goal, value)
                    // The row's index is looked up again by the goal, not taken from the bound
                    // position, so the redraw finds the row where it is now.
                    notifyItemChanged(goals.indexOf(goal))
                },
                onGoalCommentsClicked
        )
    }

    override fun getItemCount() = goals.size

    class GoalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val userHeader: UserHeaderView = itemView.findViewById(R.id.header)
        private val goalName: TextView = itemView.findViewById(R.id.goalName)
        private val goalDescription: HeaderContentView = itemView.findViewById(R.id.goalDescription)
        private val category: CategoryView = itemView.findViewById(R.id.category)
        private val goalDuration: DurationView = itemView.findViewById(R.id.goalDuration)
        private val goalDeadlineCountdown: DeadlineCountdownView = itemView.findViewById(R.id.goalDeadline)
        private val actions: GoalActionsView = itemView.findViewById(R.id.actions)
        private val interactions: InteractionsView = itemView.findViewById(R.id.interactions)
        private val media: MediaView = itemView.findViewById(R.id.media)

        fun bind(
                goal: Goal,
                isFirstPost: Boolean,
                isLiked: Boolean,
                onGoalDetailsClicked: (goalUuid: String) -> Unit,
                onGoalLiked: (goal: Goal, isLiked: Boolean) -> Unit,
                onGoalCommentsClicked: (goal: Goal) -> Unit
        ) {
            userHeader.setup(goal)
            media.load(goal.media)

            itemView.setOnClickListener { onGoalDetailsClicked(goal.uuid) }

            goalDeadlineCountdown.setup(goal)
            goalDeadlineCountdown.setVisibleIf(goal.isOngoing)
            goalDescription.setup(goal)
            goalDuration.setup(goal)
            category.setup(goal.category)
            goalName.text = goal.name
            actions.setup(goal.posts.size)
            // Each tap asks for the opposite of the state at bind time (for example, liked true
            // sends false); the redraw above rebinds with the new isLiked value.
            actions.setLikeListener { onGoalLiked(goal, !isLiked) }
            actions.setOnCommentListener { onGoalCommentsClicked(goal) }
            actions.setIsLiked(isLiked)

            interactions.setup(goal)

            // Assumes the parent layout gives its items margin-aware layout params.
            val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Margins are set on every bind because holders are reused; otherwise a holder that
            // once showed the top row would keep its 64dp top gap in other rows.
            if (isFirstPost) {
                val headerHeight = 64f.dpToPx()
                params.setMargins(4f.dpToPx(), headerHeight, 4f.dpToPx(), 4f.dpToPx())
            } else {
                params.setMargins(4f.dpToPx(), 0, 4f.dpToPx(), 4f.dpToPx())
            }
            // Setting the params again makes the new margins take effect.
            itemView.layoutParams = params

        }

    }

    fun setData(goals: List<Goal>) {
        this.goals.clear()
        this.goals.addAll(goals)
        // Refreshes every row, since the old and new lists are not compared.
        notifyDataSetChanged()
    }


}
