/*
 * Header row showing an author's profile picture, handle and relative creation time, inflated from
 * view_user_header. Each setup overload fills these three views from a different source and
 * records the author's uuid. The sources are a User with a raw time, a User with a Post, or the
 * author fields of a Post, Comment or Goal. Taps on the picture or the handle open that profile
 * through MainActivity.getInstance(). A setup call must come before any tap, because userUuid is
 * lateinit and reading it unset throws.
 */
package com.brarora.androidapp.krush.presentation.view.post

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.view.ProfilePictureView
import com.github.marlonlom.utilities.timeago.TimeAgo

class UserHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * This is reassigned on every setup, so a reused header opens the profile of the last item
     * bound.
     */
    private lateinit var userUuid: String

    init {
        inflate(context, R.layout.view_user_header, this)
        // The listener reads userUuid when tapped, not at init, so a later setup changes which
        // profile opens.
        findViewById<ProfilePictureView>(R.id.profilePicture).setClickListener {
            MainActivity.getInstance().openProfile(userUuid)
        }
        findViewById<TextView>(R.id.tvHandle).setOnClickListener {
            MainActivity.getInstance().openProfile(userUuid)
        }
    }

    fun setup(user: User, creationTime: Long) {
        findViewById<ProfilePictureView>(R.id.profilePicture).setup(
            user.picture,
            user.handle
        )
        findViewById<TextView>(R.id.tvHandle).text = user.handle
        // The raw creationTime goes straight to TimeAgo.using, which turns it into relative text.
        findViewById<TextView>(R.id.tvTimeAgo).text = TimeAgo.using(creationTime)
        userUuid = user.uuid
    }

    /**
     * The picture, handle and uuid come from user, and only the creation time comes from post. The
     * post's own author fields are not read.
     */
    fun setup(user: User, post: Post) {
        findViewById<ProfilePictureView>(R.id.profilePicture).setup(
            user.picture,
            user.handle
        )
        findViewById<TextView>(R.id.tvHandle).text = user.handle
        findViewById<TextView>(R.id.tvTimeAgo).text = TimeAgo.using(post.utcCreationTime)
        userUuid = user.uuid
    }

    /**
     * Everything here comes from the post's author fields, so no separate User is needed.
     */
    fun setup(post: Post) {
        findViewById<ProfilePictureView>(R.id.profilePicture).setup(
            post.authorProfilePicture,
            post.authorHandle
        )
        findViewById<TextView>(R.id.tvHandle).text = post.authorHandle
        findViewById<TextView>(R.id.tvTimeAgo).text = TimeAgo.using(post.utcCreationTime)
        userUuid = post.authorUuid
    }

    /**
     * Reads the same author fields as the Post overload, taken from the comment.
     */
    fun setup(comment: Comment) {
        findViewById<ProfilePictureView>(R.id.profilePicture).setup(
            comment.authorProfilePicture,
            comment.authorHandle
        )
        findViewById<TextView>(R.id.tvHandle).text = comment.authorHandle
        findViewById<TextView>(R.id.tvTimeAgo).text = TimeAgo.using(comment.utcCreationTime)
        userUuid = comment.authorUuid
    }

    fun setup(goal: Goal) {
        findViewById<ProfilePictureView>(R.id.profilePicture).setup(
            goal.authorProfilePicture,
            goal.authorHandle
        )
        findViewById<TextView>(R.id.tvHandle).text = goal.authorHandle
        findViewById<TextView>(R.id.tvTimeAgo).text = TimeAgo.using(goal.utcCreationTime)
        userUuid = goal.authorUuid
    }
}
