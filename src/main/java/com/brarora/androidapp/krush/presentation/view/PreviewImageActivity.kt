/*
 * Shows one image full screen and lets the user swipe it away in any direction. newInstance stores
 * the URL under a private extra key, and setupViews reads it back and has Glide load it into
 * preview, scaled to fit with a cross-fade. setup makes the window background transparent and
 * wraps preview in a sliding swipe consumer. The consumer's listener fades root as the swipe
 * progresses and closes the activity once the swipe passes a threshold.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.TranslucentSlidingConsumer
import com.billy.android.swipe.listener.SwipeListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import kotlinx.android.synthetic.main.activity_preview_image.*

class PreviewImageActivity : KrushActivity(R.layout.activity_preview_image) {

    companion object {
        /**
         * Shared key: newInstance writes the URL under it and setupViews reads it back, so both
         * sides must use this same constant.
         */
        private const val IMAGE_EXTRA = "image"

        /**
         * Returns an Intent that starts this screen with the given image URL; when no context is
         * passed, the application context from BaseApplication is used.
         */
        fun newInstance(
            imageUrl: String,
            context: Context = BaseApplication.appContext
        ): Intent {
            return Intent(context, PreviewImageActivity::class.java).apply {
                putExtra(IMAGE_EXTRA, imageUrl)
            }
        }
    }

    override fun setup() {
        // A transparent window background keeps an opaque fill from showing through while root is
        // faded out during a swipe.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The translucent sliding consumer lets preview be dragged both horizontally and
        // vertically, and the listener below reacts to its progress.
        SmartSwipe.wrap(preview)
            .addConsumer(TranslucentSlidingConsumer())
            .enableHorizontal()
            .enableVertical()
            .addListener(object : SwipeListener {
                // SwipeListener requires every callback to be implemented; only onSwipeProcess
                // does any work, and the others stay empty.
                override fun onSwipeStart(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int
                ) {
                }

                override fun onSwipeProcess(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int,
                    settling: Boolean,
                    progress: Float
                ) {
                    // Fade the screen out while swiping and close it once swiped far enough
                    root.alpha = (1.0f - progress).coerceIn(0.0f, 1.0f)
                    // For example, progress 0.5 gives alpha 0.5 and keeps the screen open, while
                    // progress 0.85 gives alpha 0.15 and calls finish. coerceIn keeps alpha within
                    // 0 to 1 if progress leaves that range.
                    if (progress > 0.8f) {
                        finish()
                    }
                }

                override fun onSwipeRelease(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int,
                    progress: Float,
                    xVelocity: Float,
                    yVelocity: Float
                ) {
                }

                override fun onSwipeClosed(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int
                ) {
                }

                override fun onSwipeOpened(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int
                ) {
                }

                override fun onSwipeStateChanged(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    state: Int,
                    direction: Int,
                    progress: Float
                ) {
                }

                override fun onConsumerAttachedToWrapper(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?
                ) {
                }

                override fun onConsumerDetachedFromWrapper(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?
                ) {
                }
            })
    }

    override fun setupViews() {
        super.setupViews()

        // newInstance always puts this extra, so it is expected to be present; if the screen is
        // launched without it, the !! throws here.
        val image = intent.getStringExtra(IMAGE_EXTRA)!!

        Glide.with(this)
            .load(image)
            .fitCenter()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(preview)
    }
}
