/*
 * Shows a post's action row: like and comment buttons, plus a StreakView with a spacer. The layout
 * is inflated from view_actions, and both buttons get addBounce right away. Callers attach click
 * handlers through the two listener setters. setIsLiked stores the liked flag and swaps the like
 * icon between filled and outline, and isLiked() reads the flag back. A click never changes the
 * flag by itself, so a handler must call setIsLiked to keep the icon and the flag in step.
 */
package com.brarora.androidapp.krush.presentation.view.post

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.common.StreakView
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class ActionsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Starts false and is assigned only in setIsLiked.
     */
    private var isLiked = false

    fun isLiked() = isLiked

    init {
        inflate(context, R.layout.view_actions, this)
        // Runs after inflate, because findViewById only finds the buttons once the layout's
        // children exist.
        addBounce(findViewById<ImageView>(R.id.btLike), findViewById<ImageView>(R.id.btComment))
    }

    /**
     * alwaysShowStreak defaults to false and is passed straight to StreakView.setup along with the
     * count.
     */
    fun setup(streak: Int, alwaysShowStreak: Boolean = false) {
        findViewById<StreakView>(R.id.streak).setup(streak, alwaysShowStreak)
    }

    fun setLikeListener(onClick: () -> Unit) {
        findViewById<ImageView>(R.id.btLike).setOnClickListener { onClick() }
    }

    fun setOnCommentListener(onClick: () -> Unit) {
        findViewById<ImageView>(R.id.btComment).setOnClickListener { onClick() }
    }

    /**
     * Sets the flag and the icon together, so isLiked() always matches the drawable that was last
     * set here.
     */
    fun setIsLiked(liked: Boolean) {
        this.isLiked = liked
        findViewById<ImageView>(R.id.btLike).setImageDrawable(
            BaseApplication.getDrawable(
                if (liked) {
                    R.drawable.ic_like_filled
                } else {
                    R.drawable.ic_like
                }
            )
        )
    }

    /**
     * The spacer and the streak are shown or hidden together, so no gap is left when streaks are
     * hidden.
     */
    fun setHasStreaks(hasStreaks: Boolean) {
        setVisibleIf(
            listOf(
                findViewById<View>(R.id.spacer),
                findViewById<StreakView>(R.id.streak)
            ),
            hasStreaks
        )
    }
}
