/*
 * Shows a streak badge with a pluralised day count. Its visibility depends on a threshold, and its
 * background tint is blended between two colours by progress toward a full streak.
 */
package com.brarora.androidapp.krush.presentation.common

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.krush.util.brisk.tools.blendColors
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class StreakView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Supplies the streakDisplayThreshold value used when alwaysShow is false.
     */
    private val remoteConfigManager = RemoteConfigManager.default

    init {
        inflate(context, R.layout.view_streak, this)
    }

    companion object {
        /**
         * The streak length at which the blend ratio reaches 1.
         */
        private const val FULL_STREAK_DAYS = 30
    }

    fun setup(streak: Int, alwaysShow: Boolean = true) {
        // With alwaysShow the threshold is 1, so only streaks of 0 or less are hidden. Otherwise
        // the remotely configured value decides.
        val threshold = if (alwaysShow) 1 else remoteConfigManager.getInt("streakDisplayThreshold")
        // For example, with a remote threshold of 3, a streak of 2 hides the badge and a streak of
        // 3 shows it.
        setVisibleIf(streak >= threshold)
        findViewById<TextView>(R.id.streakCount).text =
            context.resources.getQuantityString(R.plurals.plural_days, streak, streak)
        // The ratio is clamped to 0 to 1. A streak of 15 gives 0.5, a streak of 45 gives 1 and a
        // negative streak gives 0.
        findViewById<LinearLayout>(R.id.root).backgroundTintList = ColorStateList.valueOf(
            blendColors(
                BaseApplication.getColor(R.color.streak_10),
                BaseApplication.getColor(R.color.streak_1),
                (streak.toFloat() / FULL_STREAK_DAYS.toFloat()).coerceIn(0F, 1F)
            )
        )
    }
}
