/*
 * A clickable text section with a notification counter, used as one option in a selector group.
 * Clicking an unselected button marks it selected and runs the stored listener. Clicking it again
 * while selected does nothing, so deselection must come from outside through setIsSelected(false).
 * The listener is public to read but can only be set through setClickListener, which lets a
 * container read and wrap it.
 */
package com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.annotation.StringRes

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import kotlinx.android.synthetic.main.view_sectioned_selector_button.view.*

class SectionedSelectorButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var onClickListener: (() -> Unit)? = null
        private set

    // Gates the click handler and is kept in sync by setIsSelected.
    private var isSectionSelected = false
    init {
        inflate(context, R.layout.view_sectioned_selector_button, this)
        addBounce(this)
        attachListener()
    }

    fun setSectionName(@StringRes nameRes:Int){
        tvName.text = context.getString(nameRes)
    }

    // The text stays white in both states, and only the background switches between highlight and
    // card_dark.
    fun setIsSelected(isSelected:Boolean){
        if(isSelected){
            tvName.setTextColor(BaseApplication.getColor(R.color.white))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.highlight))
        }else{
            tvName.setTextColor(BaseApplication.getColor(R.color.white))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.card_dark))
        }

        this.isSectionSelected = isSelected
    }

    fun setNotificationCount(count:Int) {
        tvNotificationCounter.apply {
            // setVisibleIf receives count > 0, while the text is set for any count, zero included.
            setVisibleIf(count>0)
            text = count.toString()
        }
    }
    fun setClickListener(listener:() -> Unit) { onClickListener = listener }


    private fun attachListener(){
        setOnClickListener{
            // Styling is applied before the listener runs, so the listener already sees the button
            // as selected.
            if(!isSectionSelected) {
                setIsSelected(true)
                onClickListener?.invoke()
            }
        }
    }
}
