/*
 * Shows a feed of posts in a RecyclerView, or one placeholder row when there are no posts. setData
 * replaces the adapter's own lists and redraws everything, and the item count and view type then
 * choose between the placeholder and post rows. When a post row is bound, the adapter works out
 * whether the current user liked the post. It also wraps the like callback so the post's likes
 * list is changed locally, the outer listener is called, and the row is redrawn with the new
 * state.
 */
package com.brarora.androidapp.krush.presentation.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.presentation.view.HeaderContentView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.post.ActionsView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.dpToPx
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

/**
 * userUuid identifies the current user and is matched against each like's userUuid; the four
 * callbacks are passed through to post rows, and only the like callback is wrapped.
 */
class FeedPostAdapter(
        private val userUuid: String,
        private val onLikeClicked: (Post, Boolean) -> Unit,
        private val onCommentClicked: (Post) -> Unit,
        private val onGoalClicked: (String) -> Unit,
        private val onPostOptionsClicked: (Post) -> Unit
) : RecyclerView.Adapter<FeedPostAdapter.ViewHolder>() {

    /**
     * addAll copies the caller's Post references into this list, so the adapter keeps its own
     * order while sharing the Post objects whose likes it changes.
     */
    private val posts = ArrayList<Post>()
    private val categories = ArrayList<Category>()

    companion object {

        private const val TYPE_POST = 1
        private const val TYPE_NO_POSTS = 2

    }

    /**
     * Sealed, so the when in onBindViewHolder can only meet the two subclasses below.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class NoPostsViewHolder(itemView: View) : ViewHolder(itemView) {

    }

    class PostViewHolder(itemView: View) : ViewHolder(itemView) {
        private val header: UserHeaderView = itemView.findViewById(R.id.header)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val media: MediaView = itemView.findViewById(R.id.media)
        private val interactions: InteractionsView = itemView.findViewById(R.id.interactions)
        private val actions: ActionsView = itemView.findViewById(R.id.actions)
        private val goalName: CategoryView = itemView.findViewById(R.id.goalName)
        private val answers: HeaderContentView = itemView.findViewById(R.id.answers)
        private val options: ImageView = itemView.findViewById(R.id.postOptions)
        private val privateVisibility: ImageView = itemView.findViewById(R.id.privateVisibility)

        /**
         * Holders are recycled, so every view is set on each bind, including hiding
         * privateVisibility and replacing listeners, to keep state from an earlier post off this
         * row.
         */
        fun bind(
                post: Post,
                isLiked: Boolean,
                isFirstPost: Boolean,
                onLikeClicked: (Post, Boolean) -> Unit,
                onCommentClicked: (Post) -> Unit,
                onGoalClicked: (String) -> Unit,
                onPostOptionsClicked: (Post) -> Unit
        ) {
            header.setup(post)
            content.text = post.content
            privateVisibility.visibility = View.GONE
            addSmallBounce(goalName)
            // A post with a goal name links to its goal by goalUuid; otherwise the category is
            // shown with an empty listener, replacing any goal listener left from a recycled row.
            if (post.goalName.isNotBlank()) {
                goalName.setOnClickListener { onGoalClicked(post.goalUuid) }
                goalName.setup(post)
            } else {
                goalName.setOnClickListener { }
                goalName.setup(post.category)
            }
            answers.setVisibleIf(post.questions.isNotEmpty())
            answers.setup(post.questions)
            media.load(post.media)
            interactions.setOnClickListener { onCommentClicked(post) }
            interactions.setup(post)
            actions.setup(post.streak, false)
            // Sends the opposite of the liked state taken at bind time; the row is rebound after
            // each like, so the next tap reads the updated state.
            actions.setLikeListener {
                onLikeClicked(post, !isLiked)
            }
            actions.setOnCommentListener {
                onCommentClicked(post)
            }
            actions.setIsLiked(isLiked)


            (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Only the first row gets a 64dp top margin; the else branch resets it to 0 so a
                // recycled first-row holder does not keep the gap.
                if (isFirstPost)
                    setMargins(4f.dpToPx(), 64f.dpToPx(), 4f.dpToPx(), 4f.dpToPx())
                else
                    setMargins(4f.dpToPx(), 0, 4f.dpToPx(), 4f.dpToPx())
            }.let {
                itemView.layoutParams = it
            }

            addSmallBounce(options)
            options.setOnClickListener { onPostOptionsClicked(post) }
        }
    }

    /**
     * getItemViewType returns only TYPE_POST or TYPE_NO_POSTS, so just these two layouts are
     * inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_POST -> PostViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_feed_post, parent, false)
            )
            TYPE_NO_POSTS -> NoPostsViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_no_posts, parent, false)
            )
            else -> TODO("Not Implemented")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is PostViewHolder -> {
                val post = posts[position]
                // The post counts as liked when any entry in its likes list has the current
                // userUuid.
                val isLiked = post.likes.map { it.userUuid }.contains(userUuid)
                holder.bind(
                        post,
                        isLiked,
                        position == 0,
                        { post, like ->
                            // Update the local like list before notifying the listener
                            if (like)
                                post.likes.add(UserPreview.currentUser())
                            else
                                post.likes.removeAll { it.userUuid == userUuid }

                            onLikeClicked(post, like)
                            // Finds the row by its position in posts and redraws it, so bind runs
                            // again and isLiked is worked out from the changed likes list.
                            notifyItemChanged(posts.indexOf(post))
                     },
                        onCommentClicked,
                        onGoalClicked,
                        onPostOptionsClicked
                )
            }
            is NoPostsViewHolder -> { }
        }
    }

    /**
     * With no posts there is one placeholder row: 0 posts gives a count of 1 and TYPE_NO_POSTS,
     * while 3 posts gives 3 post rows.
     */
    override fun getItemCount() = if (posts.isEmpty()) 1 else posts.size
    override fun getItemViewType(position: Int) = if (posts.isEmpty()) TYPE_NO_POSTS else TYPE_POST

    /**
     * notifyDataSetChanged redraws every row, which also covers a switch between the placeholder
     * and post rows when the list becomes empty or filled.
     */
    fun setData(newPosts: List<Post>, selectedCategories: List<Category>) {
        posts.clear()
        posts.addAll(newPosts)
        categories.clear()
        categories.addAll(selectedCategories)
        notifyDataSetChanged()
    }

}
