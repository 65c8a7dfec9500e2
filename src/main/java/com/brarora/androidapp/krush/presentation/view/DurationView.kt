/*
 * Displays a goal's duration as a colored indicator with a label, plus an optional line that
 * totals every extension added to that duration.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import kotlinx.android.synthetic.main.view_duration.view.*
import org.joda.time.Period
import org.joda.time.format.PeriodFormat

class DurationView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_duration, this)
    }

    fun setup(goal: Goal) {
        goal.duration.run {
            // Throws if the duration matches no GoalDuration entry, because the result is forced
            // non-null.
            val durationType = GoalDuration.get(this)!!

            val color = BaseApplication.getColor(durationType.backgroundColor)

            var extensionPeriod = Period()
            // Extensions are summed field by field without normalizing, so 5 days plus 4 days
            // prints as 9 days, not 1 week and 2 days.
            goal.durationExtensions.forEach {
                extensionPeriod += it
            }

            indicator.backgroundTintList = ColorStateList.valueOf(color)
            val durationText = "${durationType.topText} ${BaseApplication.getString(durationType.bottomText)}"
            // Extensions of 1 week and of 2 days give "(+1 week and 2 days)" with the default
            // English formatter. With no extensions the text is empty and the line is hidden.
            val extensionText = if (goal.durationExtensions.isEmpty()) "" else "(+${PeriodFormat.getDefault().print(extensionPeriod)})"
            duration.text = durationText
            extension.setVisibleIf(goal.durationExtensions.isNotEmpty())
            extension.text = extensionText
        }
    }
}
