/*
 * Builds a row of icon buttons from SectionInfo entries and makes them behave as a single-choice
 * group. Subclasses call setSections, and the build runs posted to llRoot. It replaces any earlier
 * buttons, selects the first one and runs that button's action. selectIndex then lets callers
 * switch sections by simulating a click on a button.
 */
package com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.core.view.get

import com.brarora.androidapp.krush.R
import kotlinx.android.synthetic.main.view_sectioned_image_selector.view.*

open class SectionedImageSelectorView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    // This works only after the posted setSections work has added the buttons, and a click on the
    // already selected button does nothing.
    fun selectIndex(index:Int){
        llRoot[index].performClick()
    }
    init {
        inflate(context, R.layout.view_sectioned_image_selector, this)
    }

    protected fun setSections(vararg sections: SectionInfo) {
        // Posting delays the build to a later pass of the UI message queue, so the buttons do not
        // exist yet when setSections returns.
        llRoot.post {
            llRoot.removeAllViews()
            sections.map {
                SectionedSelectorImageButton(llRoot.context, null).apply {
                    setSectionIcon(it.iconRes)
                    setClickListener(it.onClick)
                }
            }.also { list ->
                // Wrap each listener so that selecting one button deselects the others
                list.forEach { button ->
                    val onClickListener = button.onClickListener
                    // The section action runs first, then every button is updated so that only the
                    // clicked one shows as selected.
                    button.setClickListener {
                        onClickListener?.invoke()
                        list.forEach {
                            it.setIsSelected(it == button)
                        }
                    }
                }
            }
                .forEachIndexed { index, button ->
                    val selected = index == 0
                    button.setIsSelected(selected)
                    // The first button's wrapped listener is invoked directly, so its section
                    // action runs at setup without any click.
                    if(selected)
                        button.onClickListener?.invoke()
                    llRoot.addView(button)
                }
        }
    }

    data class SectionInfo(
            @DrawableRes val iconRes: Int,
            val onClick: () -> Unit
    )
}
