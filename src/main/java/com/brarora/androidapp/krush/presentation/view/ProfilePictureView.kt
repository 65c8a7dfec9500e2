/*
 * Custom frame that inflates its own layout and shows a circle-cropped picture loaded by Glide,
 * with a click hook on the surrounding frame.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.krush.R
import kotlinx.android.synthetic.main.view_profile_picture.view.*

class ProfilePictureView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_profile_picture, this)
    }

    fun setup(rawUrl: String, hash: String? = null) {
        // Without a URL, fall back to a generated avatar for the hash
        val url = rawUrl.ifBlank {
            // A blank rawUrl is replaced by an avatar address built from hash; if hash is also
            // null, Glide is given an empty string.
            hash?.let { "https://avatars.dicebear.com/api/adventurer-neutral/$hash.png" } ?: ""
        }

        Glide.with(context)
            .load(url)
            .circleCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(picture)
    }

    fun setClickListener(onClick: () -> Unit) {
        profilePictureFrame.setOnClickListener { onClick() }
    }
}
