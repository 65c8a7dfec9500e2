/*
 * Row of like and comment buttons plus a streak view. Callers pass in click callbacks and the
 * liked state, and the view swaps the like icon to match.
 */
package com.brarora.androidapp.krush.presentation.view.goal

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import kotlinx.android.synthetic.main.view_actions_goal.view.*

class GoalActionsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // Only setIsLiked changes this value, so it always matches the like icon currently shown.
    var isLiked: Boolean = false
        private set

    init {
        inflate(context, R.layout.view_actions_goal, this)

        // Both buttons get the bounce effect once, when the view is inflated.
        addBounce(btLike, btComment)
    }

    fun setup(postCount: Int) {
        streak.setup(postCount)
    }

    fun setLikeListener(onClick: () -> Unit) {
        btLike.setOnClickListener {
            onClick()
        }
    }

    fun setOnCommentListener(onClick: () -> Unit) {
        btComment.setOnClickListener {
            onClick()
        }
    }

    fun setIsLiked(liked: Boolean) {
        isLiked = liked

        btLike.setImageDrawable(
            BaseApplication.getDrawable(if (liked) R.drawable.ic_like_filled else R.drawable.ic_like)
        )
    }
}
