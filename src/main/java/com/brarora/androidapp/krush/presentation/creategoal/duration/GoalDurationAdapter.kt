/*
 * Shows every GoalDuration constant as a tappable tile and keeps track of a single chosen value.
 * onBindViewHolder gives each holder a click callback that updates selectedItem, rebinds the
 * previously and newly selected rows so their tint overlay flips, then reports the choice through
 * onSelectionChanged. Nothing is selected at first, so every tile starts tinted.
 */
package com.brarora.androidapp.krush.presentation.creategoal.duration

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class GoalDurationAdapter (
    private val onSelectionChanged: (GoalDuration) -> Unit
) : RecyclerView.Adapter<GoalDurationAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val background = itemView.findViewById<LinearLayout>(R.id.root)
        private val top = itemView.findViewById<TextView>(R.id.number)
        private val bot = itemView.findViewById<TextView>(R.id.period)
        private val tint = itemView.findViewById<ImageView>(R.id.tint)

        fun bind(duration: GoalDuration, isButtonSelected: Boolean, onClick: (GoalDuration) -> Unit) {
            background.setBackgroundColor(BaseApplication.getColor(duration.backgroundColor))
            top.text = duration.topText
            bot.text = BaseApplication.getString(duration.bottomText)
            // The tint overlay marks unselected tiles; only the selected tile is drawn without it.
            tint.setVisibleIf(!isButtonSelected)
            with(itemView) {
                // The listener is replaced on every bind, so a recycled view always reports the
                // duration it currently displays.
                setOnClickListener {
                    onClick(duration)
                }
                addSmallBounce(this)
            }
        }
    }

    /**
     * The order of values() fixes each row's position, and indexOf maps a selection back to that
     * position.
     */
    private val durations = GoalDuration.values()

    /**
     * Stays null until the first tap; only the click callback in onBindViewHolder assigns it.
     */
    var selectedItem: GoalDuration? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_goal_duration, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(durations[position], selectedItem == durations[position]) { duration ->
            if (duration == selectedItem) return@bind

            // If the third constant was selected and the first is tapped, oldIndex is 2, so rows 2
            // and 0 rebind; with no prior selection it is -1 and only the new row rebinds.
            val oldIndex = selectedItem?.let { durations.indexOf(it) } ?: -1
            selectedItem = duration

            if (oldIndex != -1) {
                notifyItemChanged(oldIndex)
            }

            notifyItemChanged(durations.indexOf(selectedItem))
            // The caller is notified only after both rows are queued to redraw, and never for a
            // repeat tap on the current choice.
            onSelectionChanged(duration)
        }
    }

    override fun getItemCount() = durations.size
}
