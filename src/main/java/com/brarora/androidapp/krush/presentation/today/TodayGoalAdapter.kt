/*
 * Shows ongoing goals as cards in a RecyclerView. setData sorts the goals, copies the incoming
 * collections into the adapter's own lists and then notifies. At bind time the adapter filters
 * today's posts down to the card's goal. It passes those posts, the goal, its first and last
 * position flags and the goal callbacks to GoalCardViewHolder.bind, which fills the views and sets
 * the margins and click handlers.
 */
package com.brarora.androidapp.krush.presentation.today

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.goal.DeadlineCountdownView
import com.brarora.androidapp.krush.util.brisk.tools.dpToPx
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

import me.grantland.widget.AutofitTextView

import org.joda.time.DateTime

class TodayGoalAdapter(
	private val onGoalDetailsClicked: (goal: Goal) -> Unit,
	private val onCompleteGoalClicked: (goal: Goal) -> Unit,
	private val onPostInteractionsClicked: (post: Post) -> Unit,
	private val onPostOptionsClicked: (post: Post) -> Unit
) : RecyclerView.Adapter<TodayGoalAdapter.ViewHolder>() {

	/**
	 * Kept in the order applySorting returns; adapter positions index straight into this list.
	 */
	private val ongoingGoals = ArrayList<Goal>()
	private val streaks = HashMap<String, Int>()
	private val todayPosts = ArrayList<Post>()
	private val allPosts = ArrayList<Post>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = GoalCardViewHolder(
		LayoutInflater.from(parent.context).inflate(R.layout.item_today_goal, parent, false),
		onPostInteractionsClicked,
		onPostOptionsClicked
	)

	override fun onBindViewHolder(holder: ViewHolder, position: Int) = when (holder) {
		is GoalCardViewHolder -> with(ongoingGoals[position]) {
			// This goal's posts from today, newest first; the card only checks whether any exist.
			val goalPosts = getPostsForGoal(this, todayPosts)
			holder.bind(goalPosts, this, position == 0, position == ongoingGoals.lastIndex, onGoalDetailsClicked, onCompleteGoalClicked)
		}
	}

	override fun getItemCount(): Int = ongoingGoals.size

	/**
	 * Every list is replaced before the notify calls, because those calls can trigger binds that
	 * read the lists.
	 */
	fun setData(ongoingGoals: List<Goal>, allPosts: List<Post>, todayPosts: List<Post>, streaks: Map<String, Int>) {
		val oldItemCount = itemCount

		this.ongoingGoals.clear()
		this.ongoingGoals.addAll(this.applySorting(ongoingGoals, todayPosts))
		
		this.todayPosts.clear()
		this.todayPosts.addAll(todayPosts)

		this.allPosts.clear()
		this.allPosts.addAll(allPosts)

		this.streaks.clear()
		this.streaks.putAll(streaks)

		// If the count is unchanged, every row is reported changed and rebinds in place. Otherwise
		// the old range is removed and the new one inserted, e.g. going from 3 goals to 5 gives
		// remove(0,3) then insert(0,5).
		if (itemCount == oldItemCount) {
			notifyItemRangeChanged(0, itemCount)
		} else {
			notifyItemRangeRemoved(0, oldItemCount)
			notifyItemRangeInserted(0, itemCount)
		}
	}

	fun isEmpty() = ongoingGoals.isEmpty()

	private fun getPostsForGoal(goal: Goal, posts: List<Post>) : List<Post> {
		return posts.filter {
			it.goalUuid == goal.uuid
		}.sortedByDescending { it.utcCreationTime }
	}

	/**
	 * Sorts ascending by three keys in turn. A goal whose last post is later than midnight three
	 * days ago gets its post count negated, so goals with more posts come first; every other goal
	 * gets 0. Ties fall back to category ordinal, then fewest days remaining. Example: a goal with
	 * 5 posts, last posted yesterday, keys -5 and sorts before a goal with 9 posts last posted a
	 * week ago, which keys 0.
	 */
	private fun applySorting(goals: List<Goal>, posts: List<Post>) : List<Goal> {
		return goals.sortedWith(
			compareBy(
				{
					if (it.lastPostTimestamp > DateTime.now().withTimeAtStartOfDay().minusDays(3).millis) {
						it.posts.size * -1
					} else 0
				},
				{ it.category.ordinal },
				{ it.daysRemaining() }
			)
		)
	}

	sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	class GoalCardViewHolder(
		itemView: View,
		onPostClicked: (post: Post) -> Unit,
		onPostOptionsClicked: (post: Post) -> Unit
	) : ViewHolder(itemView) {
		private val goalName: AutofitTextView = itemView.findViewById(R.id.goalName)
		private val goalDeadlineCountdown: DeadlineCountdownView = itemView.findViewById(R.id.goalDeadline)
		private val media: MediaView = itemView.findViewById(R.id.media)
		private val details: TextView = itemView.findViewById(R.id.details)
		private val category: CategoryView = itemView.findViewById(R.id.category)
		private val addPost: AddGoalProgressButton = itemView.findViewById(R.id.addPost)

		fun bind(
			posts: List<Post>,
			goal: Goal,
			isFirstItem: Boolean,
			isLastItem: Boolean,
			onGoalDetailsClicked: (goal: Goal) -> Unit,
			onCompleteGoalClicked: (goal: Goal) -> Unit
		) {
			// Listeners are set again on each bind because holders are recycled; each callback
			// captures the goal bound here.
			itemView.setOnClickListener {
				onGoalDetailsClicked(goal)
			}
			// A long press opens the goal's complete-goal sheet (done, failed or extend).
			itemView.setOnLongClickListener {
				onCompleteGoalClicked(goal)
				true
			}

			addPost.setupWith(goal, posts.isNotEmpty())
			category.setup(goal.category)
			media.load(goal.media)
			// Only the WHAT section of the description is shown, trimmed; missing or blank text
			// hides the view.
			details.text = goal.description[GoalDescriptionHeader.WHAT]?.trim() ?: ""
			details.setVisibleIf(!details.text.isNullOrBlank())
			goalDeadlineCountdown.setup(goal)
			goalName.text = goal.name
			itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
				// Sides get 8dp. The first card gets 64dp on top and the others 4dp; the last card
				// gets 64dp below and the others 0. Both branches are written on every bind so a
				// recycled card drops its stale margins.
				setMargins(8f.dpToPx(), (if (isFirstItem) 64f else 4f).dpToPx(), 8f.dpToPx(), if (isLastItem) 64f.dpToPx() else 0)
			}
		}
	}
}
