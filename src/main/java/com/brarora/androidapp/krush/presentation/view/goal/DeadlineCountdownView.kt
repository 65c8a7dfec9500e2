/*
 * Shows how many days a goal has left, both as plural text and as a progress indicator that fills
 * as the deadline nears and turns red in its last quarter.
 */
package com.brarora.androidapp.krush.presentation.view.goal

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import kotlinx.android.synthetic.main.view_deadline_countdown.view.*

class DeadlineCountdownView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_deadline_countdown, this)
    }

    fun setup(goal: Goal) {
        // Clamping to 0 makes an overdue goal read as deadline reached and hides leftLabel.
        val remainingDays = goal.daysRemaining().coerceAtLeast(0)

        daysLeft.text = if (remainingDays == 0) {
            BaseApplication.getString(R.string.deadline_reached)
        } else {
            resources.getQuantityString(R.plurals.plural_days, remainingDays, remainingDays)
        }

        leftLabel.setVisibleIf(remainingDays > 0)

        with(timeLeftIndicator) {
            max = goal.countdownMaxDays
            progress = max - remainingDays

            // With countdownMaxDays 20 and 4 days left, progress is 16, which is above 15, so the
            // indicator turns red; with 6 days left, progress is 14 and it keeps the highlight
            // color.
            val nearUpperBound = progress > max * 0.75

            setIndicatorColor(BaseApplication.getColor(if (nearUpperBound) R.color.red else R.color.highlight))
        }
    }
}
