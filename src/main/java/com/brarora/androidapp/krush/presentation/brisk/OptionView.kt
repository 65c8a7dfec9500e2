/*
 * A single option row. It inflates view_option into itself, and setup fills it from an
 * OptionButton: background color, bounce and click handling, icon, and text.
 */
package com.brarora.androidapp.krush.presentation.brisk

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.FrameLayout

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce

internal class OptionView(context: Context) : LinearLayout(context) {

  init {
    inflate(context, R.layout.view_option, this)
  }

  /**
   * The click listener invokes onClick with parent as argument. Calling setup() again replaces the
   * previous listener, icon and text.
   */
  fun setup(optionButton: OptionButton, parent: OptionsBottomSheet) {
    // OptionButton defaults this to the dark card color, so rows share one background unless a
    // button overrides it.
    findViewById<FrameLayout>(R.id.root)
        .setBackgroundColor(BaseApplication.getColor(optionButton.backgroundColorRes))

    // The bounce and the click listener sit on the same inner clickReceiver, not on the root
    // FrameLayout.
    findViewById<LinearLayout>(R.id.clickReceiver)
        .apply { addSmallBounce(this) }
        .setOnClickListener { optionButton.onClick(parent) }

    findViewById<ImageView>(R.id.icon)
        .setImageDrawable(BaseApplication.getDrawable(optionButton.iconRes))
    findViewById<TextView>(R.id.text).text = BaseApplication.getString(optionButton.textRes)
  }
}
