/*
 * Shows a map of headed text sections in one of two ways: as a one-row preview that expands to the
 * full list, or, when collapsing is off, as the full list alone. Styled attributes read once at
 * construction decide whether collapsing is allowed and which header color every row gets. Each
 * setup call then rebuilds both containers from the map, ordering the sections by their header
 * order.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.answer.ContentHeader
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import kotlinx.android.synthetic.main.view_header_content.view.*

class HeaderContentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var isCollapsable: Boolean = true
    private lateinit var headerColor: ColorStateList

    init {
        inflate(context, R.layout.view_header_content, this)

        // The TypedArray is recycled right after reading, and a missing headerColor falls back to
        // the gray resource.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HeaderContentView)
        isCollapsable = ta.getBoolean(R.styleable.HeaderContentView_isCollapsable, true)
        headerColor = ta.getColorStateList(R.styleable.HeaderContentView_headerColor) ?: ColorStateList.valueOf(BaseApplication.getColor(
            R.color.gray))
        ta.recycle()
    }

    fun setup(goal: Goal) {
        setup(goal.description)
    }

    fun setup(content: Map<out ContentHeader, String>) {
        addSmallBounce(expand)
        // These listeners are set again on every setup call, replacing the earlier ones, and they
        // only toggle the two containers.
        expand.setOnClickListener {
            preview.visibility = View.GONE
            full.visibility = View.VISIBLE
        }
        addSmallBounce(collapse)
        collapse.setOnClickListener {
            preview.visibility = View.VISIBLE
            full.visibility = View.GONE
        }
        // Collapsing needs both the attribute and at least two entries. The result is written back
        // to the field, so it also holds for later setup calls.
        isCollapsable = isCollapsable && content.size > 1
        if (!isCollapsable) {
            preview.visibility = View.GONE
            full.visibility = View.VISIBLE
            collapse.visibility = View.GONE
        } else {
            preview.visibility = View.VISIBLE
            full.visibility = View.GONE
            collapse.visibility = View.VISIBLE
        }

        previewContent.removeAllViews()
        fullContent.removeAllViews()
        // The preview shows only the entry with the lowest order
        val firstHeader = content.keys.minByOrNull { it.order } ?: return
        val firstText = content[firstHeader]!!
        HeaderContentLineView(previewContent.context).apply {
            setup(firstHeader to firstText, headerColor)
        }.let { line ->
            previewContent.addView(line)
        }

        // With orders 2, 0 and 1, the preview holds the order-0 row and the full list shows 0, 1
        // and 2.
        content.keys.sortedBy { it.order }.forEach {
            val v = content[it]!!
            HeaderContentLineView(fullContent.context).apply {
                setup(it to v, headerColor)
            }.let { line ->
                fullContent.addView(line)
            }
        }
    }
}
