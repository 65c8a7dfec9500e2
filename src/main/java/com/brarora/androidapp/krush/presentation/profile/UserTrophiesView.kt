/*
 * Shows a user's completed goals as a horizontal strip of trophies with a count above it. Call
 * setup after construction: it fills the count, then attaches a fresh layout manager and a
 * TrophyAdapter built over the given list. The adapter makes one ViewHolder per row from
 * item_goal_trophy. Each holder binds a goal's media, name and completion date, and opens
 * GoalDetailsActivity for that goal when tapped.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompleted
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.getDateString
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import org.joda.time.DateTime

class UserTrophiesView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_user_trophies, this)
    }

    /**
     * The visibility flag passed to setVisibleIf is true only for a non-empty list. Each call
     * replaces the previous layout manager and adapter.
     */
    fun setup(completedGoals: List<Goal>) {
        setVisibleIf(completedGoals.isNotEmpty())
        findViewById<TextView>(R.id.count).text = completedGoals.size.toString()

        val rvTrophies = findViewById<RecyclerView>(R.id.rvTrophies)
        // HORIZONTAL is LinearLayout's constant, inherited by this view; false keeps the normal
        // left-to-right item order.
        rvTrophies.layoutManager = LinearLayoutManager(rvTrophies.context, HORIZONTAL, false)
        rvTrophies.adapter = TrophyAdapter(completedGoals)
    }

    /**
     * Keeps the list it was given and never notifies changes, so a new list needs another setup
     * call.
     */
    private class TrophyAdapter(private val goals: List<Goal>) : RecyclerView.Adapter<TrophyAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val media: MediaView = itemView.findViewById(R.id.media)
            private val goalName: TextView = itemView.findViewById(R.id.goalName)
            private val completedTime: TextView = itemView.findViewById(R.id.completionTime)
            private val interceptor: ImageView = itemView.findViewById(R.id.interceptor)

            fun bind(goal: Goal) {
                media.load(goal.media)
                goalName.text = goal.capitalizedName()
                // Precondition: every goal's completionStatus must be a GoalCompleted, or this
                // cast throws ClassCastException.
                completedTime.text = getDateString(DateTime((goal.completionStatus as GoalCompleted).time))
                addSmallBounce(itemView)

                // Recycled holders rebind, and each bind replaces the listener, so a tap always
                // uses the goal currently shown.
                interceptor.setOnClickListener {
                    debounce {
                        BaseApplication.startActivity(GoalDetailsActivity.newInstance(goal.uuid))
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_goal_trophy, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(goals[position])
        }

        override fun getItemCount(): Int {
            return goals.size
        }
    }
}
