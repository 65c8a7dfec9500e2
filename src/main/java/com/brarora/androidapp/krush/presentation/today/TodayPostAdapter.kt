/*
 * Lists posts in a RecyclerView, newest first, each inflated from one item layout into a
 * NoteViewHolder. setData replaces the whole list and tells the adapter every old row was removed
 * and every new row inserted. onBindViewHolder passes each post, whether it sits at the first or
 * last position, and the two callbacks given to the adapter into the holder's bind. The holder
 * fills its child views from the post, routes the options and interactions clicks back to those
 * callbacks, and sets outer margins by position.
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
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.dpToPx
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class TodayPostAdapter(
	private val onPostInteractionsClicked: (post: Post) -> Unit,
	private val onPostOptionsClicked: (post: Post) -> Unit
) : RecyclerView.Adapter<TodayPostAdapter.ViewHolder>() {

	private val todayNotes = ArrayList<Post>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_today_note, parent, false)
		// Every view type produces a NoteViewHolder, so the when in onBindViewHolder only ever
		// matches that case.
		return NoteViewHolder(view)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		when (holder) {
			is NoteViewHolder -> {
				val note = todayNotes[position]
				// The first and last flags only affect the margins set in bind; every other row
				// gets the same spacing.
				holder.bind(note, position == 0, position == todayNotes.lastIndex, onPostInteractionsClicked, onPostOptionsClicked)
			}
		}
	}

	override fun getItemCount() = todayNotes.size

	fun isEmpty() = todayNotes.isEmpty()

	fun setData(todayNotes: List<Post>) {
		val oldCount = itemCount
		this.todayNotes.clear()
		// Sorts a copy of the input, so the caller's list is left as is; posts with equal times
		// keep their input order.
		val orderedNotes = todayNotes.sortedByDescending { it.utcCreationTime }
		this.todayNotes.addAll(orderedNotes)
		// Removal of the old count is signalled before insertion of the new one; with 3 old and 5
		// new posts this reports rows 0–2 removed, then rows 0–4 inserted.
		notifyItemRangeRemoved(0, oldCount)
		notifyItemRangeInserted(0, itemCount)
	}

	sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	class NoteViewHolder(itemView: View) : ViewHolder(itemView) {

		private val header: UserHeaderView = itemView.findViewById(R.id.header)
		private val content: TextView = itemView.findViewById(R.id.content)
		private val media: MediaView = itemView.findViewById(R.id.media)
		private val interactions: InteractionsView = itemView.findViewById(R.id.interactions)
		private val more: ImageView = itemView.findViewById(R.id.more)
		private val privateVisibility: ImageView = itemView.findViewById(R.id.privateVisibility)
		private val category: CategoryView = itemView.findViewById(R.id.category)
		private val starred: ImageView = itemView.findViewById(R.id.starred)

		fun bind(
			post: Post,
			isFirstItem: Boolean,
			isLastItem: Boolean,
			onPostInteractionsClicked: (post: Post) -> Unit,
			onPostOptionsClicked: (post: Post) -> Unit
		) {
			header.setup(post)
			content.text = post.content
			media.load(post.media)
			starred.setVisibleIf(post.isStarred)
			category.setup(post.category)
			addSmallBounce(more)
			// Listeners are reassigned on every bind so a recycled holder reports the post it now
			// shows.
			more.setOnClickListener {
				onPostOptionsClicked(post)
			}
			interactions.setup(post)
			interactions.setOnClickListener {
				onPostInteractionsClicked(post)
			}

			// The cast needs the parent to give margin layout params. All four margins are reset
			// on each bind so a recycled row loses any earlier 64dp edge. A single post gets 64dp
			// above and below.
			val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
			params.setMargins(
				8f.dpToPx(),
				if (isFirstItem) 64f.dpToPx() else 4f.dpToPx(),
				8f.dpToPx(),
				if (isLastItem) 64f.dpToPx() else 0
			)
			itemView.layoutParams = params
			privateVisibility.setVisibleIf(post.isPrivate)
		}
	}
}
