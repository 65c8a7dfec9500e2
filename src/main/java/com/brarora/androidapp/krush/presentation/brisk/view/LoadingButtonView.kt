/*
 * A pill button whose label can be swapped for a progress indicator and that can end in a success
 * animation. XML attributes set the starting text and enabled state. setLoading animates the
 * label's width between zero and textWidth while it fades the progress bar in or out. success
 * shrinks the button away and then plays the success animation. The color chosen with setTint is
 * applied again when loading starts, and pending timers are kept in disposable until the view is
 * detached.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import com.github.florent37.viewanimator.ViewAnimator
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.view_loading_button.view.*
import java.util.concurrent.TimeUnit

class LoadingButtonView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Holds the success timer so that onDetachedFromWindow can cancel it; clear disposes it but
     * leaves the container usable if the view is attached again.
     */
    private val disposable = CompositeDisposable()
    /**
     * A color resource id, not a resolved color, so setLoading resolves it again through
     * BaseApplication.getColor each time.
     */
    private var color = R.color.highlight

    /**
     * Pixel width the label animates to and from, first taken from the text bounds and later from
     * the measured TextView width.
     */
    private var textWidth = 0

    init {
        inflate(context, R.layout.view_loading_button, this)
        val styles = context.obtainStyledAttributes(attrs, R.styleable.LoadingButtonView)
        val text = styles.getString(R.styleable.LoadingButtonView_android_text) ?: ""
        val isEnabled = styles.getBoolean(R.styleable.LoadingButtonView_android_enabled, true)
        setText(text)
        updateDestinationWidth(text)
        setEnabled(isEnabled)
        styles.recycle()

        // The bounce goes on the inflated root, the same inner view that gets clicks, enabled
        // state and alpha.
        addBounce(root)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.clear()
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        root.setOnClickListener(listener)
    }

    override fun setEnabled(isEnabled: Boolean) {
        root.isEnabled = isEnabled
        // A disabled button is dimmed to 20% opacity rather than hidden.
        root.alpha = if (isEnabled) 1f else 0.2f
    }

    override fun isEnabled(): Boolean {
        return root.isEnabled
    }

    fun setText(@StringRes textRes: Int) {
        val text = context.getString(textRes)
        setText(text)
    }

    fun setText(text: String) {
        tvText.text = text
        // measuredWidth is known only after a layout pass, so it is read in a posted callback and
        // replaces the bounds estimate; if setLoading runs before then, the estimate is used.
        tvText.post {
            textWidth = tvText.measuredWidth
        }
        updateDestinationWidth(text)
    }

    fun setLoading(isLoading: Boolean) {
        when (isLoading) {
            true -> setLoading()
            false -> setNotLoading()
        }
    }

    fun success(onAnimationComplete: () -> Unit) {
        // Shrinks and fades the whole button over 300 ms; onAnimationComplete runs after the
        // success animation's own duration, counted from when the shrink stops.
        ViewAnimator.animate(root)
            .duration(300)
            .scale(root.scaleX, 0f)
            .alpha(root.alpha, 0f)
            .onStop {
                success.visibility = View.VISIBLE
                success.playAnimation()

                // The timer is kept in disposable so that detaching cancels it. The callback runs on
                // the main thread, as it works on views.
                disposable.add(
                    Completable.timer(success.duration, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { onAnimationComplete() }
                )
            }
            .start()
    }

    fun setTint(@ColorRes color: Int) {
        this.color = color
        root.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(color))
    }

    private fun setLoading() {
        // Disabling root blocks repeated clicks while loading; setNotLoading enables it again.
        root.isEnabled = false
        root.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(color))
        ViewAnimator.animate(tvText)
            .duration(300)
            .width(textWidth.toFloat(), 0f)
            .alpha(1f, 0f)
            .onStop {
                tvText.visibility = View.GONE
            }
            .start()
        ViewAnimator.animate(pbLoading)
            .duration(300)
            .alpha(0f, 1f)
            .start()
    }

    private fun setNotLoading() {
        root.isEnabled = true
        root.alpha = if (isEnabled) 1f else 0.2f
        ViewAnimator.animate(tvText)
            .duration(300)
            .alpha(0f, 1f)
            .width(0f, textWidth.toFloat())
            .onStart {
                // The label must be visible before its width and alpha grow back, so visibility is
                // set on start, not on stop.
                tvText.visibility = View.VISIBLE
            }
            .start()
        ViewAnimator.animate(pbLoading)
            .duration(300)
            .alpha(1f, 0f)
            .start()
    }

    private fun updateDestinationWidth(text: String) {
        val bounds = Rect()
        // Measures the glyph bounds with the TextView's current paint, so the result follows its
        // current text size and typeface.
        tvText.paint.getTextBounds(text, 0, text.length, bounds)
        textWidth = bounds.width()
    }
}
