/*
 * Badge for a goal that is no longer ongoing. It is hidden while the goal is ongoing; otherwise it
 * shows an icon and a tint for failed, paused or the remaining completed case.
 */
package com.brarora.androidapp.krush.presentation.view.goal

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import kotlinx.android.synthetic.main.view_goal_status.view.*

class GoalStatusView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_goal_status, this)
    }

    fun setup(goal: Goal) {
        setVisibleIf(!goal.isOngoing)
        // Returning early leaves the hidden icon and tint unchanged until a later call with a goal
        // that is not ongoing.
        if (goal.isOngoing) return

        icon.setImageDrawable(
            BaseApplication.getDrawable(
                when {
                    // Failed is checked before paused, so a goal flagged as both shows the cross
                    // and red; any other goal that is not ongoing falls through to the check and
                    // green.
                    goal.isFailed -> R.drawable.ic_cross
                    goal.isPaused -> R.drawable.ic_pause
                    else -> R.drawable.ic_check_simple
                }
            )
        )

        root.backgroundTintList = ColorStateList.valueOf(
            BaseApplication.getColor(
                when {
                    goal.isFailed -> R.color.red
                    goal.isPaused -> R.color.yellow
                    else -> R.color.green
                }
            )
        )
    }
}
