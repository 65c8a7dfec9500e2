/*
 * Fills the view from a Media value according to its type. An image is loaded center-cropped and
 * made clickable to open a full preview, while type NONE hides the whole view.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import kotlinx.android.synthetic.main.view_media.view.*

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_media, this)
    }

    fun load(media: Media) {
        when (media.mediaType) {
            MediaType.IMAGE -> {
                // Set visible explicitly because an earlier NONE load may have hidden this same
                // view.
                visibility = View.VISIBLE

                Glide.with(context).load(media.url).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(ivImage)

                // The click listener covers this whole frame, and debounce wraps the launch of
                // PreviewImageActivity with the same URL.
                setOnClickListener {
                    debounce {
                        BaseApplication.startActivity(PreviewImageActivity.newInstance(media.url))
                    }
                }
            }
            MediaType.VIDEO -> {
                TODO("Not Implemented")
            }
            MediaType.NONE -> {
                visibility = View.GONE
            }
        }
    }
}
