/*
 * Renders one header-and-text row, coloring the header with the color the parent list passes in.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.answer.ContentHeader
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import kotlinx.android.synthetic.main.view_description_line.view.*

class HeaderContentLineView(context: Context?) : LinearLayout(context) {
    init {
        inflate(context, R.layout.view_description_line, this)
    }

    fun setup(line: Pair<ContentHeader, String>, headerColor: ColorStateList) {
        title.setTextColor(headerColor)
        // A header whose string resource is 0 has no title, so the title view is hidden and only
        // the content text shows.
        if (line.first.stringRes != 0) title.text = BaseApplication.getString(line.first.stringRes)
        else title.visibility = View.GONE
        content.text = line.second
    }
}
