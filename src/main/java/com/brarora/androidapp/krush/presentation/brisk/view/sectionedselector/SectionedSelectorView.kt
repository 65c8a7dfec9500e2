/*
 * Builds a horizontal row of SectionedSelectorButton tabs inside the inflated llRoot, one per
 * SectionInfo, and keeps one marked selected. Both setSections and selectIndex post their work to
 * llRoot. This means a selectIndex called after setSections runs once the buttons exist.
 */
package com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.view.get
import com.brarora.androidapp.krush.R

open class SectionedSelectorView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_sectioned_selector, this)
    }

    data class SectionInfo(
        @StringRes val nameRes: Int,
        val notificationCount: Int,
        val onClick: () -> Unit
    )

    protected fun setSections(vararg sections: SectionInfo) {
        findViewById<LinearLayout>(R.id.llRoot).post {
            findViewById<LinearLayout>(R.id.llRoot).apply {
                // Clears buttons from an earlier call, so each call replaces the row instead of
                // appending to it.
                removeAllViews()
                val sectionViews = sections.map { sectionInfo ->
                    SectionedSelectorButton(
                        context,
                        null
                    ).apply {
                        setSectionName(sectionInfo.nameRes)
                        setNotificationCount(sectionInfo.notificationCount)
                        setClickListener(sectionInfo.onClick)
                    }
                }

                // Listeners are wrapped only after all buttons exist, because each wrapper needs
                // the full list to deselect the others. The caller's listener is captured first,
                // so it still runs before the selection changes.
                sectionViews.forEach { sectionView ->
                    val clickListener = sectionView.onClickListener
                    sectionView.setClickListener {
                        clickListener?.invoke()
                        sectionViews.forEach {
                            it.setIsSelected(it == sectionView)
                        }
                    }
                }

                // The first section starts selected and its onClick is invoked here, so the caller
                // gets an initial selection callback.
                sectionViews.forEachIndexed { index, sectionView ->
                    val selected = index == 0
                    sectionView.setIsSelected(selected)
                    if (selected) sectionView.onClickListener?.invoke()
                    addView(sectionView)
                    (sectionView.layoutParams as LayoutParams).apply {
                        weight = 1f
                        width = sectionView.findViewById<LinearLayout>(R.id.llRoot).measuredWidth / sections.size
                    }
                }
                // With every weight 1, this gives each button an equal share; for example, three
                // sections take a third each.
                weightSum = sections.size * 1f
            }
        }
    }

    /**
     * Posted like setSections, so it runs after the sections exist even when called before this
     * view is attached (a RecyclerView binds its rows before attaching them).
     */
    fun selectIndex(index: Int) {
        // The click goes through the wrapped listener, so the section's onClick runs and the
        // selection moves.
        findViewById<LinearLayout>(R.id.llRoot).post { findViewById<LinearLayout>(R.id.llRoot)[index].performClick() }
    }
}
