/*
 * Shows a list of items as tappable pills in a RecyclerView and keeps a set of selected items,
 * capped at maxSelectionCount. Each bind styles the pill by whether its item is in the set. It
 * also installs a click handler that toggles the item, refreshes its row and reports a fresh copy
 * of the whole selection through onSelectionChanged. setData and setSelection replace the contents
 * from outside, and both clear the prior selection first.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce

class TogglePillAdapter<T>(
        private val onSelectionChanged: (List<T>) -> Unit = { },
        private val maxSelectionCount: Int = Int.MAX_VALUE
) : RecyclerView.Adapter<TogglePillAdapter.ViewHolder<T>>() {
    private val data = arrayListOf<T>()
    // Membership uses the equals and hashCode of T, so equal items share one selected state.
    private val selectedData = hashSetOf<T>()

    class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text = itemView.findViewById<TextView>(R.id.text)

        fun bind(item: T, isSelected: Boolean, onItemClicked: (T) -> Unit) {
            addSmallBounce(text)
            text.text = item.toString()
            text.setTextColor(ColorStateList.valueOf(BaseApplication.getColor(if (isSelected) R.color.white else R.color.highlight)))
            // The listener is reassigned on every bind because holders are recycled across
            // positions.
            text.setOnClickListener {
                onItemClicked(item)
            }
            text.background = AppCompatResources.getDrawable(itemView.context, if (isSelected) R.drawable.round_border_filled_tiny_edges else R.drawable.round_border_tiny_edges)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_toggle_pill, parent, false))

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.bind(data[position], selectedData.contains(data[position])) {
            // Example with maxSelectionCount 2 and two items selected: tapping a third item hits
            // return@bind, so no row is refreshed and no callback fires. Tapping a selected item
            // always removes it.
            if (selectedData.contains(it))
                selectedData.remove(it)
            else
                if(selectedData.size < maxSelectionCount)
                    selectedData.add(it)
                else
                    return@bind

            // indexOf finds the first item equal to the tapped one, so the row is located by
            // equality, not by the bound position.
            notifyItemChanged(data.indexOf(it))
            onSelectionChanged(selectedData.toList())
        }
    }

    override fun getItemCount() = data.size

    fun setData(newData: List<T>) {
        val size = data.size
        // Any old selection is dropped whenever new data arrives.
        selectedData.clear()
        data.clear()
        data.addAll(newData)
        // The old count is saved before clearing so the removal range matches the list as it was
        // and the insertion range matches the new list.
        notifyItemRangeRemoved(0, size)
        notifyItemRangeInserted(0, data.size)
    }

    val selection get() = selectedData.toList()

    // Items absent from data are skipped, and unlike a tap this does not call onSelectionChanged.
    fun setSelection(newData: List<T>) {
        selectedData.clear()
        newData.forEach {
            if (data.contains(it))
                selectedData.add(it)
        }

        notifyItemRangeChanged(0, data.size)
    }
}
