/*
 * A text-only button that forwards text, size, enabled state and clicks to an inner TextView with
 * id button. The constructor reads android:text, android:enabled and android:textSize once. After
 * that, state changes go through the overrides below, all of which act on the inner view.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import com.brarora.androidapp.krush.util.brisk.tools.spToPx

class BouncyTextButtonView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_bouncy_text_button, this)
        context.obtainStyledAttributes(attrs, R.styleable.BouncyTextButtonView).apply {
            val text = getString(R.styleable.BouncyTextButtonView_android_text)
            val isEnabled = getBoolean(R.styleable.BouncyTextButtonView_android_enabled, true)
            // getDimension returns pixels, so the 16sp fallback is converted with spToPx and the
            // size is applied with COMPLEX_UNIT_PX, which avoids scaling it twice.
            val textSize = getDimension(R.styleable.BouncyTextButtonView_android_textSize, 16.spToPx())
            findViewById<TextView>(R.id.button).text = text
            findViewById<TextView>(R.id.button).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            this@BouncyTextButtonView.isEnabled = isEnabled
            recycle()
        }

        addBounce(findViewById<TextView>(R.id.button))
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        findViewById<TextView>(R.id.button).setOnClickListener(listener)
    }

    /**
     * The disabled state is shown by dimming the inner button to 20% alpha, while the LinearLayout
     * keeps its own flag unchanged.
     */
    override fun setEnabled(enabled: Boolean) {
        with(findViewById<TextView>(R.id.button)) {
            alpha = if (enabled) 1f else .2f
            isEnabled = enabled
        }
    }

    override fun isEnabled(): Boolean = findViewById<TextView>(R.id.button).isEnabled

    fun setText(@StringRes res: Int) {
        findViewById<TextView>(R.id.button).text = BaseApplication.getString(res)
    }
}
