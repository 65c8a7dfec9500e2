/*
 * Inflates an empty-state layout and fills its title, subtitle and icon from XML attributes.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import kotlinx.android.synthetic.main.view_no_data.view.*

class NoDataView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_no_data, this)
        val styles = context.obtainStyledAttributes(attrs, R.styleable.NoDataView)
        // When an attribute is missing, the title and subtitle keep the layout's own text, and the
        // icon falls back to ic_blank.
        styles.getString(R.styleable.NoDataView_title)?.let { title.setText(it) }
        styles.getString(R.styleable.NoDataView_subtitle)?.let { subtitle.setText(it) }
        icon.setImageResource(styles.getResourceId(R.styleable.NoDataView_android_src, R.drawable.ic_blank))
        styles.recycle()
    }
}
