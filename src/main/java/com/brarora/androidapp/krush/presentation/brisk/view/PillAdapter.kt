/*
 * A RecyclerView adapter that shows each item's toString() in a pill layout and handles no clicks;
 * setData replaces the whole list at once.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R

class PillAdapter<T> : RecyclerView.Adapter<PillAdapter.ViewHolder<T>>() {

    /**
     * The adapter's own list; setData copies the caller's items into it instead of keeping the
     * caller's list.
     */
    private val data = ArrayList<T>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pill, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<T>) {
        val previousDataSize = data.size
        data.clear()
        data.addAll(newData)
        // Every old row is reported as removed and every new one as inserted, so the list redraws
        // fully with no diffing; an empty new list only removes.
        notifyItemRangeRemoved(0, previousDataSize)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text = itemView.findViewById<TextView>(R.id.text)

        fun bind(item: T) {
            text.text = item.toString()
        }
    }
}
