/*
 * An icon-only counterpart of the text section button, and the one SectionedImageSelectorView
 * builds. Clicking an unselected button marks it selected and then runs the stored listener.
 * Clicks while selected are ignored, so another component must clear the state through
 * setIsSelected(false). The listener can only be set through setClickListener but is readable,
 * which the selector view uses to wrap it.
 */
package com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.annotation.DrawableRes

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import kotlinx.android.synthetic.main.view_sectioned_selector_image_button.view.*

class SectionedSelectorImageButton(context:Context, attrs: AttributeSet?):LinearLayout(context, attrs) {
    var onClickListener: (() -> Unit)? = null
        private set

    private var isSectionSelected = false
    init {
        inflate(context, R.layout.view_sectioned_selector_image_button, this)
        addBounce(this)
        attachListener()
    }

    fun setSectionIcon(@DrawableRes iconRes:Int){
        ivIcon.setImageResource(iconRes)
    }

    // The icon tint is white in both states, so selection shows only in the background, highlight
    // versus card.
    fun setIsSelected(isSelected:Boolean){
        if(isSelected){
            ivIcon.imageTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.white))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.highlight))
        }else{
            ivIcon.imageTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.white))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.card))
        }

        // Read by the click handler to ignore repeat clicks.
        isSectionSelected = isSelected
    }

    fun setClickListener(listener:() -> Unit) { onClickListener = listener }


    private fun attachListener(){
        setOnClickListener{
            // Same order as in SectionedSelectorButton: style first, then the listener.
            if(!isSectionSelected) {
                setIsSelected(true)
                onClickListener?.invoke()
            }
        }
    }
}
