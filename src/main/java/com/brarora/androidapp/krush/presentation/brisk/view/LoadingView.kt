package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.brarora.androidapp.krush.R
import kotlinx.android.synthetic.main.view_loading.view.*

class LoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_loading, this)

        // Swallow clicks so views underneath don't receive them
        root.setOnClickListener {  }
    }

    // This also fires when an ancestor changes visibility, with changedView set to that ancestor.
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            lottie?.progress = 0f // Reset the lottie animation so the loading circle starts animating from the beginning
        }
    }
}
