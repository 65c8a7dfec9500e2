/*
 * Static placeholder view that only inflates its layout, with no state or behaviour.
 */
package com.brarora.androidapp.krush.presentation.today

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R

class NoGoalsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_no_goals, this)
    }
}
