/*
 * A RecyclerView adapter of toggle pills in which at most one item is selected at a time. A click
 * on a pill and setSelection both go through selectNewItem, which stores the item, redraws the new
 * and previous rows and then calls onSelectionChanged. Selection is matched with equals, so items
 * equal to the selection all render as selected.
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

class SingleSelectionPillAdapter<T>(private val onSelectionChanged: (T) -> Unit = {}) :
    RecyclerView.Adapter<SingleSelectionPillAdapter.ViewHolder<T>>() {

    private val data = ArrayList<T>()
    // Null means nothing is selected; setData resets it to null without calling
    // onSelectionChanged.
    private var selectedItem: T? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_toggle_pill, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        // Whether a row is selected is worked out again on every bind, so notifyItemChanged is
        // enough to refresh its colors and background.
        holder.bind(data[position], selectedItem == data[position]) { selectNewItem(it) }
    }

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<T>) {
        val previousDataSize = data.size
        selectedItem = null
        data.clear()
        data.addAll(newData)
        notifyItemRangeRemoved(0, previousDataSize)
        notifyItemRangeInserted(0, data.size)
    }

    fun getSelection(): T? = selectedItem

    fun setSelection(newItem: T) = selectNewItem(newItem)

    private fun selectNewItem(newSelection: T) {
        // Choosing the item that is already selected does nothing, so the callback fires only on a
        // real change.
        if (selectedItem == newSelection) return
        // Index of the old selection, or -1 if there was none; it is looked up before selectedItem
        // is overwritten.
        val previousSelection = selectedItem?.let { data.indexOf(it) } ?: -1
        selectedItem = newSelection
        notifyItemChanged(data.indexOf(newSelection))
        if (previousSelection != -1) {
            notifyItemChanged(previousSelection)
        }
        onSelectionChanged(newSelection)
    }

    class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text = itemView.findViewById<TextView>(R.id.text)

        fun bind(item: T, isSelected: Boolean, onItemClicked: (T) -> Unit) {
            addSmallBounce(text)
            text.text = item.toString()
            text.setTextColor(ColorStateList.valueOf(BaseApplication.getColor(if (isSelected) R.color.white else R.color.highlight)))
            text.setOnClickListener { onItemClicked(item) }
            text.background = AppCompatResources.getDrawable(
                itemView.context, if (isSelected) {
                    R.drawable.round_border_filled_tiny_edges
                } else {
                    R.drawable.round_border_tiny_edges
                }
            )
        }
    }
}
