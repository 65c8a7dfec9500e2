/*
 * Shows the like and comment counts under a post, goal or comment, inflated from
 * view_interactions. Each setup overload takes the sizes of the likes and comments lists. It shows
 * each count block only when its list is non-empty, and the separator dot only when both are. It
 * hides the whole view when both counts are zero, and for posts and goals also when visibility is
 * not PUBLIC. The labels come from plural resources, so the wording follows the count.
 */
package com.brarora.androidapp.krush.presentation.view.post

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class InteractionsView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_interactions, this)
    }

    fun setup(post: Post) {
        // The combined check further down sets the final visibility. It adds the rule that both
        // counts must not be zero.
        setVisibleIf(this, post.visibility == com.brarora.androidapp.krush.domain.model.Visibility.PUBLIC)

        val likeCount = post.likes.size
        val commentCount = post.comments.size

        setVisibleIf(findViewById<LinearLayout>(R.id.llLikes), post.likes.isNotEmpty())
        setVisibleIf(
            findViewById<LinearLayout>(R.id.llComments), post.comments.isNotEmpty()
        )
        // The dot sits between the two blocks, so it shows only when both are shown. With 3 likes
        // and 0 comments, the dot is hidden along with the comments block.
        setVisibleIf(
            findViewById<ImageView>(R.id.separatorDot),
            post.likes.isNotEmpty() && post.comments.isNotEmpty()
        )
        // Hidden for a post that is not public, and when both counts are zero. For example, 0 likes
        // and 2 comments keeps a public post's row visible.
        setVisibleIf(this, post.visibility == com.brarora.androidapp.krush.domain.model.Visibility.PUBLIC && !(likeCount == 0 && commentCount == 0))

        findViewById<TextView>(R.id.likeCount).text = likeCount.toString()
        // The count picks the plural form of the label; the number itself shows in likeCount.
        findViewById<TextView>(R.id.likeLabel).text =
            resources.getQuantityString(R.plurals.plural_likes, likeCount, likeCount)
        // post.comments.size is the same value as commentCount.
        findViewById<TextView>(R.id.commentCount).text = post.comments.size.toString()
        findViewById<TextView>(R.id.commentLabel).text =
            resources.getQuantityString(R.plurals.plural_comments, commentCount, commentCount)
    }

    /**
     * Follows the same rules as the Post overload, reading the goal's own likes, comments and
     * visibility.
     */
    fun setup(goal: Goal) {
        setVisibleIf(this, goal.visibility == com.brarora.androidapp.krush.domain.model.Visibility.PUBLIC)

        val likeCount = goal.likes.size
        val commentCount = goal.comments.size

        setVisibleIf(findViewById<LinearLayout>(R.id.llLikes), goal.likes.isNotEmpty())
        setVisibleIf(
            findViewById<LinearLayout>(R.id.llComments), goal.comments.isNotEmpty()
        )
        setVisibleIf(
            findViewById<ImageView>(R.id.separatorDot),
            goal.likes.isNotEmpty() && goal.comments.isNotEmpty()
        )
        // For example, a PUBLIC goal with 0 likes and 0 comments is hidden, and a goal that is not
        // PUBLIC is hidden whatever its counts.
        setVisibleIf(this, goal.visibility == com.brarora.androidapp.krush.domain.model.Visibility.PUBLIC && !(likeCount == 0 && commentCount == 0))

        findViewById<TextView>(R.id.likeCount).text = likeCount.toString()
        findViewById<TextView>(R.id.likeLabel).text =
            resources.getQuantityString(R.plurals.plural_likes, likeCount, likeCount)
        findViewById<TextView>(R.id.commentCount).text = goal.comments.size.toString()
        findViewById<TextView>(R.id.commentLabel).text =
            resources.getQuantityString(R.plurals.plural_comments, commentCount, commentCount)
    }

    /**
     * Unlike the Post and Goal overloads, this one has no visibility check, so only the counts
     * decide whether the view shows.
     */
    fun setup(comment: Comment) {
        val likeCount = comment.likes.size
        val commentCount = comment.comments.size

        setVisibleIf(findViewById<LinearLayout>(R.id.llLikes), comment.likes.isNotEmpty())
        setVisibleIf(
            findViewById<LinearLayout>(R.id.llComments), comment.comments.isNotEmpty()
        )
        setVisibleIf(
            findViewById<ImageView>(R.id.separatorDot),
            comment.likes.isNotEmpty() && comment.comments.isNotEmpty()
        )
        // For example, 1 like and 0 comments keeps the row visible but shows only the likes block,
        // with no dot.
        setVisibleIf(this, !(likeCount == 0 && commentCount == 0))

        findViewById<TextView>(R.id.likeCount).text = likeCount.toString()
        findViewById<TextView>(R.id.likeLabel).text =
            resources.getQuantityString(R.plurals.plural_likes, likeCount, likeCount)
        // This reads the same size that commentCount holds.
        findViewById<TextView>(R.id.commentCount).text = comment.comments.size.toString()
        findViewById<TextView>(R.id.commentLabel).text =
            resources.getQuantityString(R.plurals.plural_comments, commentCount, commentCount)
    }
}
