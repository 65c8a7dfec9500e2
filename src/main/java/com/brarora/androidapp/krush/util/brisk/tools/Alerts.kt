package com.brarora.androidapp.krush.util.brisk.tools

import android.app.Activity
import android.widget.ImageView
import com.andrognito.flashbar.Flashbar
import com.andrognito.flashbar.anim.FlashAnim
import com.brarora.androidapp.krush.R

/**
 * Alerts
 *
 * Simple component to help with alert generation
 * 
 */
object Alerts {

    // Shows an error alert at the top of the screen
    fun showErrorBanner(
        activity: Activity, title: String? = null, subTitle: String? = null
    ) {
        // Shown at the top for 5000 ms, entering over 750 ms with overshoot and leaving over 400
        // ms.
        Flashbar.Builder(activity).gravity(Flashbar.Gravity.TOP)
            .title(title ?: activity.getString(R.string.error_generic_title))
            // long description
            .message(subTitle ?: activity.getString(R.string.error_generic_subtitle))
            .backgroundDrawable(R.color.highlight)
            .showIcon(0.8f, ImageView.ScaleType.CENTER_CROP)
            .icon(R.drawable.ic_warning)
            .iconColorFilterRes(R.color.white)
            .duration(5000)
            .enterAnimation(
                FlashAnim.with(activity)
                    .animateBar().duration(750).alpha()
                    .overshoot()
            )
            .exitAnimation(
                FlashAnim.with(activity).animateBar().duration(400).accelerateDecelerate()
            ).build().show()
    }

    // Form validation error with the generic error title
    fun showValidationError(
        activity: Activity, subTitle: String
    ) {
        // Passes the generic title explicitly, matching the fallback showErrorBanner uses for
        // null.
        showErrorBanner(activity, activity.getString(R.string.error_generic_title), subTitle)
    }
}
