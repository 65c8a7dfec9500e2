/*
 * A compound view that wraps one inner button, which takes its text and enabled state from XML
 * attributes. Clicks, enabled state and dimming are all forwarded to that button, and isEnabled
 * reads back from it, so the outer layout's own enabled flag is never changed here.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import kotlinx.android.synthetic.main.view_secondary_bouncy_button.view.*

class SecondaryBouncyButtonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_secondary_bouncy_button, this)
        val styles = context.obtainStyledAttributes(attrs, R.styleable.SecondaryBouncyButtonView)
        // A missing text attribute gives null, which leaves the button with empty text.
        val text = styles.getString(R.styleable.SecondaryBouncyButtonView_android_text)
        val isButtonEnabled = styles.getBoolean(R.styleable.SecondaryBouncyButtonView_android_enabled, true)
        button.text = text
        // This assignment goes through the overridden setEnabled, so a button declared disabled
        // starts at 20% opacity.
        isEnabled = isButtonEnabled
        styles.recycle()

        addSmallBounce(button)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        button.setOnClickListener(listener)
    }

    override fun setEnabled(isEnabled: Boolean) {
        button.apply {
            alpha = if (isEnabled) 1f else 0.2f
            this.isEnabled = isEnabled
        }
    }

    override fun isEnabled(): Boolean {
        return button.isEnabled
    }

    fun setText(@StringRes res: Int) {
        // The string is resolved through BaseApplication, not through the view's context.
        button.text = BaseApplication.getString(res)
    }
}
