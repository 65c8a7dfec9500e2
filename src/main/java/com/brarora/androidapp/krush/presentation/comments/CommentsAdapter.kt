/*
 * Shows a comment thread in a RecyclerView: one header row at position 0 for a post, a goal or a
 * comment, then one row per comment, or a single placeholder row when there are no comments.
 * setData supplies the header and the list, and nothing is shown until it has been called. Comment
 * rows read data[position - 1]. A like toggle changes the comment's likes list in place, rebinds
 * that row and then reports to the caller. addComment and removeComment keep the placeholder row
 * in step with the list.
 */
package com.brarora.androidapp.krush.presentation.comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.model.brisk.base.Log
import com.brarora.androidapp.krush.presentation.view.HeaderContentView
import com.brarora.androidapp.krush.presentation.view.post.ActionsView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

/**
 * userUuid decides whether the current user has liked a comment, and which likes are removed on
 * unlike. The three callbacks are passed unchanged to each comment row.
 */
class CommentsAdapter(
    private val userUuid: String,
    private val onCommentOptionsClicked: (Comment) -> Unit,
    private val onCommentLiked: (Comment, isLiked: Boolean) -> Unit,
    private val onReplyToCommentClicked: (Comment) -> Unit
) : RecyclerView.Adapter<CommentsAdapter.ViewHolder>() {

    /**
     * View type ids. The header type comes from the runtime type of header, and the rest from
     * whether data is empty.
     */
    companion object {
        private const val TYPE_HEADER_POST = 0
        private const val TYPE_HEADER_COMMENT = 1
        private const val TYPE_HEADER_GOAL = 2
        private const val TYPE_COMMENT = 3
        private const val TYPE_NO_COMMENTS = 4
    }

    /**
     * Holds comments only. A comment at data index i sits in row i + 1.
     */
    private val data: ArrayList<Comment> = ArrayList()
    /**
     * Set only by setData. getItemCount checks isInitialized, so no row, and so no read of header,
     * exists before then.
     */
    private lateinit var header: Log

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_HEADER_POST -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_comments_header_post, parent, false)
                PostHeaderViewHolder(view)
            }
            TYPE_HEADER_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_comments_header_comment, parent, false)
                CommentHeaderViewHolder(view)
            }
            TYPE_HEADER_GOAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_comment_header_goal, parent, false)
                GoalHeaderViewHolder(view)
            }
            TYPE_COMMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_comment, parent, false)
                CommentViewHolder(view)
            }
            TYPE_NO_COMMENTS -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_no_comments, parent, false)
                NoCommentsViewHolder(view)
            }
            else -> TODO()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder class picks the branch. The header casts match the type that getItemViewType
        // chose from the same header.
        when (holder) {
            is CommentViewHolder -> {
                // Collects the uuids of users who liked this comment, to decide the initial liked
                // state passed to bind.
                val likedUsers = data[position - 1].likes.map { it.userUuid }
                holder.bind(header,
                    data[position - 1],
                    likedUsers.contains(userUuid),
                    onCommentOptionsClicked,
                    { comment, isLiked ->
                        if (isLiked) {
                            // The comment object is the one held in data, so the rebind below sees
                            // the changed likes.
                            comment.likes.add(UserPreview.currentUser())
                        } else {
                            comment.likes.removeAll { it.userUuid == userUuid }
                        }
                        // Position 0 is the header, so comment rows are shifted by one
                        val commentIdx = data.indexOfFirst { it.uuid == comment.uuid } + 1
                        // Rebinds the row so its liked state is recomputed from the updated likes.
                        notifyItemChanged(commentIdx)

                        // The caller is told only after the local list and row are updated.
                        onCommentLiked(comment, isLiked)
                    }, onReplyToCommentClicked
                )
            }
            is CommentHeaderViewHolder -> holder.bind(header as Comment)
            is PostHeaderViewHolder -> holder.bind(header as Post)
            is GoalHeaderViewHolder -> holder.bind(header as Goal)
            is NoCommentsViewHolder -> {
            }
            else -> TODO("Not Implemented")
        }
    }

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows the post author, its text and its questions.
     */
    class PostHeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        private val header: UserHeaderView =
            itemView.findViewById(R.id.header)
        private val content = itemView.findViewById(R.id.content) as TextView
        private val answers = itemView.findViewById(R.id.answers) as HeaderContentView
        fun bind(post: Post) {
            header.setup(post)
            content.text = post.content

            // The questions block is hidden when the post has none, but setup still runs.
            answers.setVisibleIf(post.questions.isNotEmpty())
            answers.setup(post.questions)
        }
    }

    /**
     * Shows the goal's owner, name and description.
     */
    class GoalHeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        private val userHeader = itemView.findViewById(R.id.header) as UserHeaderView
        private val goalName = itemView.findViewById(R.id.name) as TextView
        private val goalDescription =
            itemView.findViewById(R.id.goalDescription) as HeaderContentView

        fun bind(goal: Goal) {
            userHeader.setup(goal)
            goalDescription.setup(goal)
            goalName.text = goal.name
        }
    }


    /**
     * Used for any header that is neither a Post nor a Goal.
     */
    class CommentHeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        private val userHeader = itemView.findViewById(R.id.header) as UserHeaderView
        private val content = itemView.findViewById(R.id.content) as TextView

        fun bind(comment: Comment) {
            userHeader.setup(comment)
            content.text = comment.content
        }
    }

    /**
     * A single comment row with author, text, interaction counts, an options button and like and
     * reply actions.
     */
    class CommentViewHolder(itemView: View) : ViewHolder(itemView) {
        private val userHeader = itemView.findViewById(R.id.header) as UserHeaderView
        private val content = itemView.findViewById(R.id.content) as TextView
        private val interactions =
            itemView.findViewById(R.id.commentInteractions) as InteractionsView
        private val actions = itemView.findViewById(R.id.actions) as ActionsView
        private val more = itemView.findViewById(R.id.more) as ImageView

        fun bind(
            header: Log,
            comment: Comment,
            liked: Boolean,
            onOptionsClicked: (Comment) -> Unit,
            onCommentLiked: (Comment, isLiked: Boolean) -> Unit,
            onReplyToCommentClicked: (Comment) -> Unit
        ) {
            userHeader.setup(comment)
            content.text = comment.content
            interactions.setup(comment)

            addSmallBounce(more)
            more.setOnClickListener { onOptionsClicked(comment) }
            actions.setHasStreaks(false)
            // Replies to replies are not allowed, so hide the comment button under a comment header
            actions.findViewById<ImageView>(R.id.btComment)
                .setVisibleIf(header !is Comment)
            // Passes the negated current state to the callback, then flips the view right away.
            // The adapter's rebind resets it from the likes list.
            actions.setLikeListener {
                onCommentLiked(comment, !actions.isLiked())
                actions.setIsLiked(!actions.isLiked())
            }
            actions.setOnCommentListener { onReplyToCommentClicked(comment) }
            // Runs last so a recycled view drops the liked state left by its previous comment.
            actions.setIsLiked(liked)
        }
    }

    /**
     * The placeholder row has nothing to bind.
     */
    class NoCommentsViewHolder(itemView: View) : ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * For example, 3 comments give 4 rows (header plus comments), 0 comments with a header
         * give 2 (header plus placeholder), and no header gives 0.
         */
        return if (data.isNotEmpty()) data.size + 1 else if (::header.isInitialized) 2 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            // A Comment header, and any other Log, falls to the comment header type.
            when (header) {
                is Post -> TYPE_HEADER_POST
                is Goal -> TYPE_HEADER_GOAL
                else -> TYPE_HEADER_COMMENT
            }
        } else {
            // With empty data, only position 1 exists past the header, and it is the placeholder.
            if (data.isEmpty()) {
                TYPE_NO_COMMENTS
            } else {
                TYPE_COMMENT
            }
        }
    }

    /**
     * Replaces the header and the whole list, then redraws every row.
     */
    fun setData(header: Log, newData: List<Comment>) {
        data.clear()
        data.addAll(newData)
        this.header = header

        notifyDataSetChanged()
    }

    /**
     * Appends to the end of the list. For example, with 2 comments already there, adding one makes
     * itemCount 4 and inserts row 3.
     */
    fun addComment(comment: Comment) {
        data.add(comment)
        // itemCount is read after the add, so this is the new last position. The first comment
        // takes the placeholder's row, which changes rather than a row being inserted.
        if (data.size == 1) notifyItemChanged(1) else notifyItemInserted(itemCount - 1)
    }

    /**
     * Finds the first match and shifts its index by one to get the row position. For example, data
     * index 0 becomes row 1.
     */
    fun removeComment(uuid: String) {
        var idx = data.indexOfFirst { it.uuid == uuid }
        if (idx == -1) return else ++idx
        // Removes every comment with this uuid, though only one row change is reported.
        data.removeAll { it.uuid == uuid }
        // The last comment's row turns into the placeholder instead of going.
        if (data.isEmpty()) notifyItemChanged(idx) else notifyItemRemoved(idx)

    }

    /**
     * True when there are no comments, whether or not a header is set.
     */
    val isEmpty get() = data.isEmpty()
}
