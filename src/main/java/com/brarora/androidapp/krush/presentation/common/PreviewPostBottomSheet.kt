package com.brarora.androidapp.krush.presentation.common

import android.widget.ImageView
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.brisk.base.BaseBottomSheetDialogFragment
import com.brarora.androidapp.krush.presentation.view.HeaderContentView
import com.brarora.androidapp.krush.presentation.view.MediaView
import com.brarora.androidapp.krush.presentation.view.post.ActionsView
import com.brarora.androidapp.krush.presentation.view.post.InteractionsView
import com.brarora.androidapp.krush.presentation.view.post.UserHeaderView
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

/**
 * Bottom sheet showing one whole post (author, text, answers, media, counts) with its like,
 * comment and options actions, which call back to the owner.
 */
class PreviewPostBottomSheet : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_preview_post) {

    /**
     * Holds the latest setup call made before the view existed. setup() replays it. Owners call
     * setup both before show and right after it (the view is not there yet then either).
     */
    private var pendingSetup: (() -> Unit)? = null

    fun setup(
        currentUserUuid: String,
        post: Post,
        onLike: (Post, Boolean) -> Unit,
        onCommentClick: (Post) -> Unit,
        onOptionsClick: (Post) -> Unit
    ) {
        if (view != null) {
            applySetup(currentUserUuid, post, onLike, onCommentClick, onOptionsClick)
        } else {
            pendingSetup = { applySetup(currentUserUuid, post, onLike, onCommentClick, onOptionsClick) }
        }
    }

    override fun setup() {
        super.setup()
        pendingSetup?.invoke()
    }

    private fun applySetup(
        currentUserUuid: String,
        post: Post,
        onLike: (Post, Boolean) -> Unit,
        onCommentClick: (Post) -> Unit,
        onOptionsClick: (Post) -> Unit
    ) {
        requireView().findViewById<UserHeaderView>(R.id.header).setup(post)
        requireView().findViewById<TextView>(R.id.content).apply {
            text = post.content
            setVisibleIf(post.content.isNotBlank())
        }
        requireView().findViewById<HeaderContentView>(R.id.answers).apply {
            setVisibleIf(post.questions.isNotEmpty())
            setup(post.questions)
        }
        requireView().findViewById<MediaView>(R.id.media).load(post.media)
        val interactions = requireView().findViewById<InteractionsView>(R.id.interactions)
        interactions.setup(post)

        val actions = requireView().findViewById<ActionsView>(R.id.actions)
        actions.setup(post.streak, false)
        actions.setIsLiked(post.likes.any { it.userUuid == currentUserUuid })
        actions.setLikeListener {
            // ActionsView does not flip its own state, so the sheet does, then tells the owner.
            // Counts are redrawn from post.likes, which owners may have updated in onLike.
            actions.setIsLiked(!actions.isLiked())
            onLike(post, actions.isLiked())
            interactions.setup(post)
        }
        actions.setOnCommentListener { onCommentClick(post) }

        requireView().findViewById<ImageView>(R.id.postOptions).apply {
            addSmallBounce(this)
            setOnClickListener { onOptionsClick(post) }
        }
    }
}
