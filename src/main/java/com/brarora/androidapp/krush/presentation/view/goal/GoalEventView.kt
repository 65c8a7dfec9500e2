/*
 * Labels one day of a goal's timeline with an icon, tint and text. setup truncates the given day
 * and the goal's dates to the start of the day, applies the first matching case and then requests
 * a new layout.
 */
package com.brarora.androidapp.krush.presentation.view.goal

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import kotlinx.android.synthetic.main.view_goal_event.view.*
import org.joda.time.DateTime

class GoalEventView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_goal_event, this)
    }

    fun setup(goal: Goal, rawDayMillis: Long) {
        // Truncating to the start of the day lets any timestamp within a day match the creation
        // day or the deadline day.
        val currentDay = DateTime(rawDayMillis).withTimeAtStartOfDay().millis

        // Order matters: the creation day wins over every status, and failed, paused and completed
        // are all checked before the deadline case. If no branch matches, the icon, tint and text
        // keep their previous values.
        when {
            currentDay == DateTime(goal.utcCreationTime).withTimeAtStartOfDay().millis -> {
                icon.setImageDrawable(BaseApplication.getDrawable(R.drawable.ic_goal))
                root.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.highlight))
                text.text = BaseApplication.getString(R.string.goal_event_started)
            }
            goal.isFailed -> {
                icon.setImageDrawable(BaseApplication.getDrawable(R.drawable.ic_cross))
                root.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.red))
                text.text = BaseApplication.getString(R.string.goal_event_failed)
            }
            goal.isPaused -> {
                icon.setImageDrawable(BaseApplication.getDrawable(R.drawable.ic_pause))
                root.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.yellow))
                text.text = BaseApplication.getString(R.string.goal_event_paused)
            }
            goal.isCompleted -> {
                icon.setImageDrawable(BaseApplication.getDrawable(R.drawable.ic_check_simple))
                root.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.green))
                text.text = BaseApplication.getString(R.string.goal_event_completed)
            }
            // Only an ongoing goal gets the deadline marker, and only on its deadline day.
            goal.isOngoing && currentDay == goal.deadline.withTimeAtStartOfDay().millis -> {
                icon.setImageDrawable(BaseApplication.getDrawable(R.drawable.ic_finish))
                root.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.background_dark))
                text.text = BaseApplication.getString(R.string.goal_event_deadline)
            }
        }

        // The new text can change size, so this view, root and text are each asked to measure
        // again.
        requestLayout()
        root.requestLayout()
        text.requestLayout()
    }
}
