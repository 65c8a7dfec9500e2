/*
 * Shows a picture inside a bouncing card that serves as a capture button, loaded from either a
 * local file or a URL through the same center-cropped, cross-fading Glide request. Click listeners
 * and the enabled state belong to the inner root card, so setting them on this view affects the
 * card.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import kotlinx.android.synthetic.main.view_camera_capture_button.view.*
import java.io.File

class CameraCaptureButtonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_camera_capture_button, this)

        addSmallBounce(findViewById(R.id.root))
    }

    fun setPicture(imageFile: File) {
        Glide.with(context).load(imageFile).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(picture)
    }

    fun setPicture(url: String) {
        Glide.with(context).load(url).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(picture)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<CardView>(R.id.root).setOnClickListener(l)
    }

    /**
     * Disabling dims the card to 20% opacity rather than hiding it, and the frame keeps its own
     * enabled flag.
     */
    override fun setEnabled(enabled: Boolean) {
        findViewById<CardView>(R.id.root).run {
            alpha = if (enabled) 1f else 0.2f
            isEnabled = enabled
        }
    }

    override fun isEnabled() = findViewById<CardView>(R.id.root).isEnabled
}
