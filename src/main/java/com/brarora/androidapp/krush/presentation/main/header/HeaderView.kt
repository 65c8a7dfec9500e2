/*
 * A header bar that inflates its layout, shows a fading title, toggles a badge on the
 * notifications button, and opens either the notifications screen or a feedback sheet. Click
 * listeners are wired during construction, but the view model is only set once the view is
 * attached to a window. The feedback callback therefore relies on the view having been attached
 * before the sheet is answered.
 */
package com.brarora.androidapp.krush.presentation.main.header

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.common.AnswerBottomSheet
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.brarora.androidapp.krush.presentation.main.NavigationBarButtonView
import com.brarora.androidapp.krush.presentation.notifications.NotificationActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.fragmentManager
import com.github.florent37.viewanimator.ViewAnimator
import es.dmoral.toasty.Toasty

class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Assigned in onAttachedToWindow and read only inside the feedback answer callback.
     */
    lateinit var viewModel: HeaderViewViewModel

    /**
     * One sheet instance is kept for the view's lifetime; each feedback click calls setup again
     * before showing it.
     */
    private val feedbackSheet = AnswerBottomSheet()

    init {
        inflate(context, R.layout.view_header, this)
        attachListeners()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Scoped to MainActivity's store, so repeated attaches get the same view model instance
        // rather than a new one.
        viewModel = ViewModelProvider(MainActivity.getInstance()).get(HeaderViewViewModel::class.java)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.title).apply {
            // Resetting alpha to 0 first makes every call fade in from 0 to 1 over 1000 ms, even
            // when the previous title was fully visible.
            alpha = 0f
            setText(text)
        }

        ViewAnimator.animate(findViewById<TextView>(R.id.title))
            .alpha(findViewById<TextView>(R.id.title).alpha, 1f)
            .duration(1000)
            .start()
    }

    fun setHasNewNotifications(hasNotifications: Boolean) {
        findViewById<NavigationBarButtonView>(R.id.btNotifications).setBadgeVisible(hasNotifications)
    }

    private fun attachListeners() {
        findViewById<NavigationBarButtonView>(R.id.btNotifications).setOnClickListener {
            debounce {
                context.startActivity(NotificationActivity.newInstance())
            }
        }

        findViewById<NavigationBarButtonView>(R.id.btFeedback).setOnClickListener {
            debounce {
                feedbackSheet.apply {
                    setup(
                        BaseApplication.getString(R.string.feedback_title),
                        BaseApplication.getString(R.string.feedback_subtitle),
                        "") { answer ->
                        viewModel.sendFeedback(answer)
                            .subscribe({
                                Toasty.success(this@HeaderView.context, R.string.feedback_toast).show()
                            }, {
                                Alerts.showErrorBanner(BaseActivity.currentActivity)
                            })

                        // Runs right after subscribing, so the sheet closes without waiting for
                        // the write to finish.
                        dismiss()
                    }
                }
                // The sheet is shown only when the context yields a fragment manager; otherwise
                // the click does nothing.
                context.fragmentManager?.let { feedbackSheet.show(it, "feedbackSheet") }
            }
        }
    }
}
