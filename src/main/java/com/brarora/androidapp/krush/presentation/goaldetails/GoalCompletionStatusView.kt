/*
 * Shows how a goal ended. For a completed goal it shows the note and media under a green header;
 * for a failed goal it hides them under a red header. The layout is inflated once, at
 * construction. Each call to setup then sets the visibility, colours and text again from the goal
 * passed in.
 */
package com.brarora.androidapp.krush.presentation.goaldetails

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompleted
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.goal.GoalEventView
import com.brarora.androidapp.krush.util.brisk.tools.getDateString
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class GoalCompletionStatusView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_goal_completion_status, this)
    }

    fun setup(goal: Goal) {
        // The view is hidden unless the goal is completed or failed, but the date and event rows
        // below are filled in either way.
        setVisibleIf(goal.isCompleted || goal.isFailed)
        if(goal.isCompleted) {
            // The cast expects a completed goal to carry a GoalCompleted status; any other status
            // type throws ClassCastException.
            val status = goal.completionStatus as GoalCompleted
            findViewById<TextView>(R.id.content).text = status.content
            findViewById<MediaView>(R.id.media).visibility = View.VISIBLE
            findViewById<TextView>(R.id.content).visibility = View.VISIBLE
            findViewById<MediaView>(R.id.media).load(status.media)
            findViewById<LinearLayout>(R.id.statusHeader).setBackgroundColor(BaseApplication.getColor(R.color.green))
        } else if(goal.isFailed) {
            // Media and content are hidden again here because a view that earlier showed a
            // completed goal would still have them visible.
            findViewById<MediaView>(R.id.media).visibility = View.GONE
            findViewById<TextView>(R.id.content).visibility = View.GONE
            findViewById<LinearLayout>(R.id.statusHeader).setBackgroundColor(BaseApplication.getColor(R.color.red))
        }
        findViewById<TextView>(R.id.completionDate).text = getDateString(goal.endDate)
        // The goal's end date in millis is passed as the moment the event view shows.
        findViewById<GoalEventView>(R.id.goalStatus).setup(goal, goal.endDate.millis)
    }
}
