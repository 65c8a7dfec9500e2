/*
 * Builds TapTargetView highlights, either around one view or across the whole screen, from string
 * resources or plain strings, and plays them one after another on an activity.
 */
package com.brarora.androidapp.krush.util.brisk.tools

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.annotation.StringRes
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence

/**
 * The resource title is title-cased word by word, while the String overload below shows its text
 * unchanged.
 */
fun getSpotlightHighlight(target: View, @StringRes title: Int, @StringRes content: Int): TapTarget {
  return TapTarget.forView(
    target,
    BaseApplication.getString(title).capitalizeWords(),
    BaseApplication.getString(content)
  )
    .tintTarget(true)
    .outerCircleColor(R.color.highlight)
}

fun getSpotlightHighlight(target: View, title: String, content: String): TapTarget {
  return TapTarget.forView(
    target,
    title,
    content
  )
    .tintTarget(true)
    .outerCircleColor(R.color.highlight)
}

/**
 * The target bounds are the full display size in pixels, so the highlight covers the screen. The
 * target is left untinted and the dim color matches the outer circle.
 */
fun getSpotlightForScreen(@StringRes title: Int, @StringRes content: Int): TapTarget {
  return TapTarget.forBounds(
    Rect(
      0,
      0,
      BaseApplication.appContext.resources.displayMetrics.widthPixels,
      BaseApplication.appContext.resources.displayMetrics.heightPixels
    ),
    BaseApplication.getString(title).capitalizeWords(),
    BaseApplication.getString(content)
  )
    .tintTarget(false)
    .outerCircleColor(R.color.highlight)
    .dimColor(R.color.highlight)
}

/**
 * The default activity is read at each call. A tap on the outer circle counts as a cancel, and a
 * cancel still moves to the next target, so those taps step through the sequence instead of ending
 * it.
 */
fun simpleSpotlightSequence(
  vararg targets: TapTarget,
  activity: Activity = BaseActivity.currentActivity
) {
  TapTargetSequence(activity)
    .targets(*targets)
    .considerOuterCircleCanceled(true)
    .continueOnCancel(true)
    .start()
}
