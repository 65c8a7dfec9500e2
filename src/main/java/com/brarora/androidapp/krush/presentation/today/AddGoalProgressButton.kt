/*
 * Per-goal button that either shows a posted marker or offers to open post creation for that goal,
 * chosen by whether the goal already has posts.
 */
package com.brarora.androidapp.krush.presentation.today

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.createpost.CreatePostActivity
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import kotlinx.android.synthetic.main.item_add_goal_progress_button.view.*

class AddGoalProgressButton(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.item_add_goal_progress_button, this)
        addSmallBounce(newPost)
    }

    fun setupWith(goal: Goal, hasPosts: Boolean) {
        postAdded.setVisibleIf(hasPosts)
        newPost.setVisibleIf(!hasPosts)
        // Each call replaces the previous listener, so a tap opens the screen for the goal last
        // given; the start runs inside debounce.
        newPost.setOnClickListener { debounce { BaseApplication.startActivity(CreatePostActivity.newInstance(goal)) } }
    }
}
