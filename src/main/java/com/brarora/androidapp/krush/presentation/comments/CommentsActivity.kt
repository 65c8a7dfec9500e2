/*
 * Shows the comment thread under a post, goal or comment, and lets the user post, like, reply to,
 * delete, report or shadowban comments. The parent log and root log travel as intent extras set by
 * the newInstance builders, and every read of parentLog, rootLog or parentAuthorUuid takes them
 * again from the intent. The view model is lateinit and assigned in setup, so setup must run
 * before anything touches viewModel or the lazily built commentAdapter. The comment list
 * subscription is disposed on pause, while user, posting, liking, options and deleting
 * subscriptions are disposed on destroy.
 */
package com.brarora.androidapp.krush.presentation.comments

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.brisk.base.Log
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce

class CommentsActivity: KrushActivity(R.layout.activity_comments) {
    private val parentLog: Log
        get() = intent.getParcelableExtra<Parcelable>(EXTRA_PARENT) as Log
    /**
     * For a post or goal this is the same object as the parent; for a reply it is the log handed
     * over from the outer screen, so nested threads keep pointing at the original post or goal.
     */
    private val rootLog: Log
        get() = intent.getParcelableExtra<Log>(EXTRA_ROOT_LOG)!!
    /**
     * Author of whatever is being commented on, passed to createComment and likeComment.
     */
    private val parentAuthorUuid: String
        get() = when (val log = parentLog) {
            is Post -> log.authorUuid
            is Comment -> log.authorUuid
            is Goal -> log.authorUuid
            else -> TODO("Not Implemented")
        }
    private lateinit var viewModel: CommentsViewModel
    private val optionsSheetProvider = OptionsBottomSheetProvider()

    private val commentAdapter by lazy {
        CommentsAdapter(
            userUuid = viewModel.getCurrentUserUuid(),
            onCommentOptionsClicked = ::onCommentOptionsClicked,
            onCommentLiked = ::onCommentLiked,
            onReplyToCommentClicked = ::onReplyToCommentClicked
        ).apply {
            // RecyclerView holds back restoring a saved scroll position until the adapter has
            // items, so a restore before comments arrive does not jump to the top.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
    }

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CommentsViewModel::class.java)
    }

    override fun setupViews() {
        findViewById<RecyclerView>(R.id.rvComments).apply {
            layoutManager = LinearLayoutManager(this@CommentsActivity, RecyclerView.VERTICAL, false)
            adapter = commentAdapter
        }
    }

    override fun attachDestroyObservers() {
        viewModel.getCurrentUser().subscribe(
            { user -> findViewById<CommentBarView>(R.id.commentBar).setup(user) },
            {  }
        ).disposeOnDestroy()
    }

    override fun attachObservers() {
        // The adapter receives the parent together with the list.
        viewModel.getComments(parentLog)
            .subscribe(
                { comments -> commentAdapter.setData(parentLog, comments) },
                { Alerts.showErrorBanner(this) }
            ).disposeOnPause()
    }

    override fun attachListeners() {
        findViewById<CommentBarView>(R.id.commentBar).postListener = { content ->
            viewModel.createComment(rootLog, parentLog, parentAuthorUuid, content)
                .subscribe(
                    {
                        // On success the new comment is appended to the adapter locally instead of
                        // reloading the whole list.
                        commentAdapter.addComment(it)
                        findViewById<CommentBarView>(R.id.commentBar).setFinishedLoading()
                    },
                    {
                        // The typed comment stays, so it can be sent again.
                        findViewById<CommentBarView>(R.id.commentBar).setFinishedLoading(clearText = false)
                        Alerts.showErrorBanner(this)
                    }
                ).disposeOnDestroy()
        }
    }

    private fun onCommentLiked(comment: Comment, isLiked: Boolean) {
        debounce {
            // Liking also sends the parent author's uuid, while unliking needs only the parent and
            // comment uuids; errors from either call are ignored.
            val call = if (isLiked) viewModel.likeComment(parentLog.uuid, parentAuthorUuid, comment.uuid)
            else viewModel.unlikeComment(parentLog.uuid, comment.uuid)

            call.subscribe(
                {  },
                {  }
            ).disposeOnDestroy()
        }
    }

    private fun onReplyToCommentClicked(comment: Comment) {
        debounce {
            // Opens another CommentsActivity with the tapped comment as parent and the same
            // rootLog, so each reply level gets its own screen.
            startActivity(newInstance(comment, rootLog))
        }
    }

    private fun onCommentOptionsClicked(comment: Comment) {
        debounce {
            val sheet = optionsSheetProvider.get("options")
            val buttons = mutableListOf<OptionButton>()

            // The current user's own comments offer only delete; anyone else's offer report, plus
            // shadowban when the user is an admin.
            if (viewModel.getCurrentUserUuid() == comment.authorUuid) buttons += OptionButton(R.string.delete_comment, R.drawable.ic_delete, R.color.red) {
                // The row is removed and the sheet dismissed only after the delete succeeds, so on
                // failure the sheet stays open.
                viewModel.deleteComment(rootLog.uuid, parentLog.uuid, comment.uuid).subscribe(
                    { commentAdapter.removeComment(comment.uuid); sheet.dismiss() },
                    {  }
                ).disposeOnDestroy()
            }
            else {
                buttons += OptionButton(R.string.report_comment, R.drawable.ic_warning) {
                    viewModel.reportComment(comment).subscribe(
                        {  },
                        {  }
                    ).disposeOnDestroy()
                    it.dismiss();
                }

                if (viewModel.isUserAdmin) {
                    // The sheet is dismissed right after shadowbanComment is called.
                    buttons += OptionButton(R.string.shadowban_comment, R.drawable.ic_cross, R.color.red) {
                        viewModel.shadowbanComment(comment)
                        it.dismiss();
                    }
                }
            }

            // A sheet with an empty button list is never shown, since the delete or report button
            // is always added.
            sheet.setupWith(buttons)
            sheet.show(supportFragmentManager)
        }
    }

    companion object {
        private const val EXTRA_PARENT = "parent"
        private const val EXTRA_ROOT_LOG = "root_log"

        /**
         * A top-level thread is its own root, so both extras hold the same post; the goal builder
         * below does the same.
         */
        fun newInstance(post: Post, context: Context = BaseApplication.appContext): Intent =
            Intent(context, CommentsActivity::class.java).apply {
                putExtra(EXTRA_PARENT, post)
                putExtra(EXTRA_ROOT_LOG, post)
            }

        fun newInstance(goal: Goal, context: Context = BaseApplication.appContext): Intent =
            Intent(context, CommentsActivity::class.java).apply {
                putExtra(EXTRA_PARENT, goal)
                putExtra(EXTRA_ROOT_LOG, goal)
            }

        fun newInstance(comment: Comment, rootLog: Log, context: Context = BaseApplication.appContext): Intent =
            Intent(context, CommentsActivity::class.java).apply {
                // The comment becomes the parent while the given rootLog stays unchanged.
                putExtra(EXTRA_PARENT, comment)
                putExtra(EXTRA_ROOT_LOG, rootLog)
            }
    }
}
