/*
 * Shows notifications in a RecyclerView, newest first. It marks as new each one created after the
 * last-opened time that has not been clicked while this adapter lives. setData replaces the list
 * and lets DiffUtil emit per-row updates, matching rows by uuid. Clicking a row calls the screen's
 * handler, remembers the uuid in memory and rebinds that row so its indicator hides; this memory
 * is lost when the adapter is recreated. Clicking the avatar goes to the separate profile handler.
 */
package com.brarora.androidapp.krush.presentation.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Notification
import com.brarora.androidapp.krush.domain.usecase.GetNotificationContentTextUseCase
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.getTimeAgoString
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

import org.joda.time.DateTime

class NotificationsAdapter(
    private val latestNotificationTime: Long,
    private val onNotificationClick: (Notification) -> Unit,
    private val onProfileClicked: (Notification) -> Unit
) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {
    private val data = ArrayList<Notification>()
    /**
     * A set rather than a list, so clicking a row twice keeps a single entry.
     */
    private val openedNotifications = hashSetOf<String>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        )
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.bind(
            item,
            item.utcCreationTime > latestNotificationTime
                    && !openedNotifications.contains(item.uuid),
            {
                onNotificationClick(it)
                openedNotifications.add(it.uuid)
                // Rebinding recomputes isNew, which is now false because the uuid was just added
                // to the set.
                notifyItemChanged(data.indexOf(it))
            },
            onProfileClicked
        )
    }


    override fun getItemCount(): Int {
        return data.size
    }


    fun setData(newData: List<Notification>) {
        // Snapshot of the old rows, needed because data is cleared next and the diff must compare
        // the previous contents against the new ones.
        val oldData = ArrayList<Notification>().apply { addAll(data) }
        data.clear()
        // Example: creation times 10, 30, 20 become 30, 20, 10. Equal times keep their incoming
        // order because the sort is stable.
        data.addAll(newData.sortedByDescending(Notification::utcCreationTime))
        // Runs after data holds the new list, because the dispatched updates trigger binds that
        // read data.
        DiffUtil.calculateDiff(getDiffCallback(oldData, data)).dispatchUpdatesTo(this)
    }


    private fun getDiffCallback(
        oldData: List<Notification>,
        newData: List<Notification>
    ): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize() = oldData.size

            override fun getNewListSize() = newData.size

            /**
             * Same uuid means the same notification, so a changed one is updated in place instead
             * of being removed and reinserted.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldData[oldItemPosition].uuid == newData[newItemPosition].uuid
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Relies on Notification's equals; any difference makes DiffUtil rebind the row.
                return oldData[oldItemPosition] == newData[newItemPosition]
            }
        }
    }


    class ViewHolder(
        itemView: View,
        private val getNotificationContentTextUseCase: GetNotificationContentTextUseCase = GetNotificationContentTextUseCase()
    ) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.icon)
        private val title = itemView.findViewById<TextView>(R.id.title)
        private val timeAgo = itemView.findViewById<TextView>(R.id.timeAgo)
        private val isNewIndicator = itemView.findViewById<ImageView>(R.id.newIndicator)


        fun bind(
            notification: Notification,
            isNew: Boolean,
            onNotificationClick: (Notification) -> Unit,
            onProfileClicked: (Notification) -> Unit
        ) {
            Glide.with(itemView.context)
                .load(notification.authorImage)
                .circleCrop()
                .placeholder(R.drawable.ic_user_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(icon)

            title.text = getNotificationContentTextUseCase(
                notification.authorHandle,
                notification.target.name,
                notification.action.name
            )
            // Joda reads the long as milliseconds since the epoch.
            timeAgo.text = getTimeAgoString(DateTime(notification.utcCreationTime))
            isNewIndicator.setVisibleIf(isNew)

            addSmallBounce(icon)
            // Listeners are set on every bind, so a recycled view reports the notification it now
            // shows.
            icon.setOnClickListener { onProfileClicked(notification) }
            itemView.setOnClickListener { onNotificationClick(notification) }
        }
    }
}
