/*
 * Shows three profile counters from one inflated layout. The goals-completed number comes from the
 * caller, and following and followers are the sizes of the user's lists.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.User

class UserStatsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_user_stats, this)
    }

    /**
     * The views are looked up again on every call. The goal count is shown exactly as passed, not
     * computed from user.
     */
    fun setup(user: User, completedGoalCount: Int) {
        findViewById<TextView>(R.id.goalsCompleted).text = completedGoalCount.toString()
        findViewById<TextView>(R.id.following).text = user.following.size.toString()
        findViewById<TextView>(R.id.followers).text = user.followers.size.toString()
    }
}
