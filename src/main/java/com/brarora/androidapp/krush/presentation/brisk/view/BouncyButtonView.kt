/*
 * A custom button that inflates a layout holding a TextView with id button, then routes text,
 * background, enabled state and click listeners to that inner view. Attributes are read once at
 * construction, and later changes go through setText, setEnabled and setOnClickListener.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addBounce

class BouncyButtonView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_bouncy_button, this)
        context.obtainStyledAttributes(attrs, R.styleable.BouncyButtonView).apply {
            val text = getString(R.styleable.BouncyButtonView_android_text)
            val isEnabled = getBoolean(R.styleable.BouncyButtonView_android_enabled, true)
            findViewById<TextView>(R.id.button).text = text
            findViewById<TextView>(R.id.button).background = BaseApplication.getDrawable(
                when (getInt(R.styleable.BouncyButtonView_type, 0)) {
                    StyleType.DEFAULT.ordinal -> R.drawable.rounded_button
                    StyleType.TINY.ordinal -> R.drawable.rounded_corners_tiny
                    else -> TODO("Not Implemented")
                }
            )
            // This goes through the setEnabled override below, so a button declared disabled
            // starts at alpha 0.2.
            this@BouncyButtonView.isEnabled = isEnabled
            recycle()
        }

        addBounce(findViewById<TextView>(R.id.button))
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        findViewById<TextView>(R.id.button).setOnClickListener(listener)
    }

    override fun setEnabled(enabled: Boolean) {
        with(findViewById<TextView>(R.id.button)) {
            alpha = if (enabled) 1f else .2f
            isEnabled = enabled
        }
    }

    /**
     * Reads the inner button rather than this layout's own enabled flag, which setEnabled never
     * changes.
     */
    override fun isEnabled(): Boolean = findViewById<TextView>(R.id.button).isEnabled

    fun setText(@StringRes res: Int) {
        findViewById<TextView>(R.id.button).text = BaseApplication.getString(res)
    }

    private enum class StyleType {
        DEFAULT,
        TINY,
    }
}
