/*
 * Base activity that fades in when created and, on finish, replaces the pending close transition
 * with the theme's own close animations.
 */
package com.brarora.androidapp.krush.presentation.base

import android.os.Bundle

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity

open class KrushActivity(layoutResID: Int) : BaseActivity(layoutResID) {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs after super.onCreate so the fade applies to this activity's entering transition.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
  }

  override fun finish() {
    super.finish()
    // Must follow super.finish, because overridePendingTransition only affects the transition that
    // finish has just queued.
    setAnimationsFix()
  }

  private fun setAnimationsFix() {
    // Reads the theme's windowAnimationStyle id, or 0 if it is unset.
    val ta = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowAnimationStyle))
    val windowAnimationStyle = ta.getResourceId(0, 0)
    ta.recycle()

    val taFlags =
        theme.obtainStyledAttributes(
            windowAnimationStyle,
            intArrayOf(
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation))
    // Missing attributes yield 0, and passing 0 to overridePendingTransition means no animation
    // for that side.
    val enterAnimation = taFlags.getResourceId(0, 0)
    val exitAnimation = taFlags.getResourceId(1, 0)
    taFlags.recycle()

    overridePendingTransition(enterAnimation, exitAnimation)
  }
}
