/*
 * Shows a picture inside a bouncing card and swaps a placeholder icon for a remove icon once a
 * picture is set. Both setPicture overloads flip the two icon visibilities one way, and the remove
 * click flips them back. Clicks and the enabled state go to the inner root card rather than to
 * this frame.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import kotlinx.android.synthetic.main.view_camera_capture_and_delete_button.view.*
import java.io.File

class CameraCaptureAndDeleteButtonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_camera_capture_and_delete_button, this)

        addSmallBounce(findViewById(R.id.root))

        // The owner is told about the removal first. Then the placeholder icon comes back and the
        // image is cleared, since resource id 0 sets no drawable.
        iconRemove.setOnClickListener {
            onPictureRemoved()
            icon.visibility = View.VISIBLE
            iconRemove.visibility = View.GONE
            picture.setImageResource(0)
        }
    }

    fun setPicture(imageFile: File) {
        Glide.with(context).load(imageFile).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(picture)
        icon.visibility = View.GONE
        iconRemove.visibility = View.VISIBLE
    }

    fun setPicture(url: String) {
        Glide.with(context).load(url).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(picture)
        icon.visibility = View.GONE
        iconRemove.visibility = View.VISIBLE
    }

    var onPictureRemoved: () -> Unit = {}

    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<CardView>(R.id.root).setOnClickListener(l)
    }

    /**
     * The frame's own enabled flag is left untouched. Only the card is dimmed to 20% opacity and
     * disabled, and isEnabled reads that state back from the card.
     */
    override fun setEnabled(enabled: Boolean) {
        findViewById<CardView>(R.id.root).run {
            alpha = if (enabled) 1f else 0.2f
            isEnabled = enabled
        }
    }

    override fun isEnabled() = findViewById<CardView>(R.id.root).isEnabled
}
