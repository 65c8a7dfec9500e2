/*
 * Lists posts newest first, one card per post with a header, text, media, streak, star marker, and
 * options and interaction controls. setData replaces the whole list. onBindViewHolder passes each
 * post and the adapter's two callbacks to ViewHolder.bind, which fills the card's views and points
 * the click listeners at that post.
 */
package com.brarora.androidapp.krush.presentation.today

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.common.StreakView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class TodayGoalPostAdapter(
      private val onPostInteractionsClicked: (post: Post) -> Unit,
      private val onPostOptionsClicked: (post: Post) -> Unit
) : RecyclerView.Adapter<TodayGoalPostAdapter.ViewHolder>() {

	private val posts = ArrayList<Post>()

	fun setData(newPosts: List<Post>) {
		// Read before clear(), since the removal notice needs the previous size.
		val oldItemCount = posts.size
		posts.clear()
		// The list is sorted by utcCreationTime so the newest post sits at position 0, whatever
		// the input order.
		posts.addAll(newPosts.sortedByDescending { it.utcCreationTime })
		// Reports a full removal and then a full insertion, so every row rebinds even when the
		// count is unchanged.
		notifyItemRangeRemoved(0, oldItemCount)
		notifyItemRangeInserted(0, posts.size)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_today_post, parent, false))
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(posts[position], onPostInteractionsClicked, onPostOptionsClicked)
	}

	override fun getItemCount(): Int = posts.size

	class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val header: UserHeaderView = itemView.findViewById(R.id.header)
		private val content: TextView = itemView.findViewById(R.id.content)
		private val media: MediaView = itemView.findViewById(R.id.media)
		private val interactions: InteractionsView = itemView.findViewById(R.id.interactions)
		private val more: ImageView = itemView.findViewById(R.id.more)
		private val streak: StreakView = itemView.findViewById(R.id.streak)
		private val starred: ImageView = itemView.findViewById(R.id.starred)

		fun bind(
			post: Post,
			onPostInteractionsClicked: (post: Post) -> Unit,
			onPostOptionsClicked: (post: Post) -> Unit
		) {
			header.setup(post)
			content.text = post.content
			media.load(post.media)
			streak.setup(post.streak, true)
			starred.setVisibleIf(post.isStarred)

			addSmallBounce(more)
			// Listeners are set on each bind because holders are recycled; each lambda captures
			// the post bound here, so clicks report the current post.
			more.setOnClickListener {
				onPostOptionsClicked(post)
			}

			interactions.setup(post)
			interactions.setOnClickListener {
				onPostInteractionsClicked(post)
			}
		}
	}
}
