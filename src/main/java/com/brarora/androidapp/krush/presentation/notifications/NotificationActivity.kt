/*
 * Shows the user's notifications and turns each tap into a post preview sheet, a profile or a goal
 * screen. setup assigns the view model, setupViews attaches the list adapter, and attachObservers
 * subscribes to the notification stream, fills the list and sets the new-count badge. Post taps
 * fetch the post first, then open a preview sheet whose like, comment and options callbacks lead
 * back into this activity. Rx subscriptions are handed to the base class helpers so they end on
 * pause or destroy.
 */
package com.brarora.androidapp.krush.presentation.notifications

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Notification
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.NoDataView
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.common.PreviewPostBottomSheet
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.profile.ProfileActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import com.brarora.androidapp.krush.util.brisk.tools.share

class NotificationActivity : KrushActivity(R.layout.activity_notifications) {

    lateinit var viewModel: NotificationViewModel

    private val previewPostBottomSheet = PreviewPostBottomSheet()
    private val optionsSheetProvider = OptionsBottomSheetProvider()
    
    /**
     * Lazy because viewModel is lateinit: the initializer reads viewModel.latestOpenedTime, so
     * touching the adapter before setup assigns the view model throws
     * UninitializedPropertyAccessException.
     */
    private val notificationsAdapter by lazy {
        NotificationsAdapter(
                latestNotificationTime = viewModel.latestOpenedTime,
                 onNotificationClick = ::onNotificationClicked,
                onProfileClicked = ::onProfileClicked) 
    }    
    
    
    override fun setup() {
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        
    }

    override fun setupViews() {
        val rvNotifications = findViewById<RecyclerView>(R.id.rvNotifications)
        rvNotifications.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvNotifications.adapter = notificationsAdapter
    }

    override fun attachObservers() {
        // On each emission the empty view shows only for an empty list, and the badge counts
        // notifications created after latestOpenedTime. For example, with an opened time of 100
        // and creation times 90, 120 and 150, the count is 2 and the badge reads "2". A count of 0
        // hides the badge.
        val disposable = viewModel.getNotifications()
                .subscribe({ notifications ->
                    
                    findViewById<NoDataView>(R.id.noData).setVisibleIf(notifications.isEmpty())
                    
                    val latestOpenedTime = viewModel.latestOpenedTime
                    val newNotificationCount = notifications.count { it.utcCreationTime > latestOpenedTime }
                    
                    findViewById<TextView>(R.id.notificationCount).setVisibleIf(newNotificationCount > 0)
                    findViewById<TextView>(R.id.notificationCount).text = newNotificationCount.toString()
                    
                    notificationsAdapter.setData(notifications)
                    
                    // Runs only after the count and the adapter update, so the badge is computed
                    // against the opened time stored before this emission.
                    viewModel.updateLastNotificationTime()
                }, { Alerts.showErrorBanner(this) })
        // Tied to pause, so the list stops receiving updates while the activity is paused.
        disposeOnPause(disposable)
        
    }
    
    /**
     * One sheet instance is reused: it is set up again with the current user, the post and its
     * callbacks before every show.
     */
    private fun displayPostPreviewSheet(post: Post) {
        previewPostBottomSheet.setup(viewModel.getCurrentUserUuid(), post, ::onPostLiked , 
                {startActivity(CommentsActivity.newInstance(post))}, ::onPostOptionsClicked)
        previewPostBottomSheet.show(supportFragmentManager, "previewPostBottomSheet")
    }

    /**
     * debounce wraps the body so rapid repeated taps do not stack option sheets. Share is always
     * offered, and Report only when the current user is not the author. Both actions dismiss the
     * sheet at once, without waiting for their network calls, and they ignore errors.
     */
    fun onPostOptionsClicked(post: Post) {

        debounce {

            val options = arrayListOf(
                    OptionButton(R.string.share_post, R.drawable.ic_share) { bottomSheet ->
                        
                        val disposable = viewModel.getDynamicLink(post)
                                .subscribe({ link ->
                                    share(BaseApplication.getString(R.string.share_post), link)
                                }, {})
                        disposeOnDestroy(disposable)
                        
                        bottomSheet.dismiss()})

            // Only posts by other users can be reported
            if (viewModel.getCurrentUserUuid() != post.authorUuid) {
                options.add(
                        OptionButton(R.string.report_post, R.drawable.ic_warning) { bottomSheet ->
                            
                            val disposable = viewModel.reportPost(post).subscribe({
                                
                            }, {})
                            disposeOnDestroy(disposable)
                            
                            bottomSheet.dismiss()
                        })
            }

            // The same "options" key is used to fill the sheet and then to show it, so both calls
            // act on the same provider entry.
            optionsSheetProvider["options"].setupWith(options)
            optionsSheetProvider["options"].show(supportFragmentManager)
        }
    }
    
    /**
     * isLiked true calls likePost and false calls unlikePost. Both the results and the errors are
     * discarded.
     */
    fun onPostLiked(post: Post, isLiked: Boolean) {
        
        if (isLiked) {
            viewModel.likePost(post).subscribe({}, {})
        } else {
            viewModel.unlikePost(post).subscribe({}, {})
        }
        
    }
    
    fun onNotificationClicked(notification: Notification) {

        debounce {

            // PREVIEW_POST and COMMENTS lead to the same place: the preview sheet of the post
            // named by destinationUuid. Comments are reached from that sheet's comment action.
            when (notification.destination) {

                Destination.PREVIEW_POST -> {
                    displayPost(notification.destinationUuid)
                }

                Destination.COMMENTS -> {
                    displayPost(notification.destinationUuid)
                }

                Destination.PROFILE -> {
                    startActivity(ProfileActivity.newInstance(notification.destinationUuid))
                }
                
                Destination.GOAL -> {
                    startActivity(GoalDetailsActivity.newInstance(notification.destinationUuid))
                }

                // OTHER names no screen, so such a click opens nothing.
                Destination.OTHER -> {}
            }
        }  
    }
    
    fun onProfileClicked(notification: Notification) {

        // Unlike the PROFILE destination, which starts a ProfileActivity, this opens the author's
        // profile through the MainActivity instance.
        debounce { MainActivity.getInstance().openProfile(notification.authorUuid) }
    }
    
    fun displayPost(postUuid: String) {
        
        // The sheet appears only after the post loads. A failed fetch is swallowed, so the tap
        // then shows nothing.
        val disposable = viewModel.getPublicPost(postUuid)
                .subscribe({
                    displayPostPreviewSheet(it)
                }, {})
        disposeOnDestroy(disposable)
    }
    
    companion object {
        
        /**
         * Uses the application context unless a caller passes its own.
         */
        fun newInstance(context : Context = BaseApplication.appContext) = Intent(context, NotificationActivity::class.java)
    }
}
