/*
 * An image button that trades places with a loading indicator: setLoading shows the button when
 * not loading and the indicator while loading.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import kotlinx.android.synthetic.main.view_simple_loading_button.view.*

class SimpleLoadingButtonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_simple_loading_button, this)

        val styles = context.obtainStyledAttributes(attrs, R.styleable.SimpleLoadingButtonView)
        // The drawable comes from android:src; a missing attribute gives null and leaves the
        // button without an image.
        button.setImageDrawable(styles.getDrawable(R.styleable.SimpleLoadingButtonView_android_src))
        styles.recycle()

        addSmallBounce(button)
    }

    override fun setEnabled(isEnabled: Boolean) {
        button.setEnabled(isEnabled)
    }

    fun setLoading(isLoading: Boolean) {
        button.setVisibleIf(!isLoading)
        loading.setVisibleIf(isLoading)
    }

    // Takes a Kotlin lambda and wires it to the inner button; the inherited setOnClickListener
    // still sets a listener on this FrameLayout.
    fun setOnClickListener(onClick: () -> Unit) {
        button.setOnClickListener { onClick() }
    }

}
