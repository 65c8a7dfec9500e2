/*
 * Hosts the calendar screen. It obtains the CalendarViewModel, shows a loading view, and after a
 * short timer configures the calendar with the model's month range and binders. It then subscribes
 * to goal and post data. Each emission is pushed into the shared CalendarDayBinder before every
 * cell is redrawn. Tapping a day opens the details screen for that day's millis.
 */
package com.brarora.androidapp.krush.presentation.calendar

import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment
import com.brarora.androidapp.krush.presentation.brisk.view.LoadingView
import com.brarora.androidapp.krush.presentation.calendar.details.CalendarDetailsActivity
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.kizitonwose.calendarview.CalendarView

import io.reactivex.Completable

import java.util.concurrent.TimeUnit

class CalendarFragment : BaseFragment(R.layout.fragment_calendar) {

    /**
     * Kept for the fragment's lifetime, so data passed to setData survives redraws.
     */
    private val calendarBinder = CalendarDayBinder(::onCalendarDayClicked)
    private lateinit var viewModel: CalendarViewModel

    override fun setup() {
        viewModel = ViewModelProvider(this)[CalendarViewModel::class.java]
    }

    /**
     * viewModel is lateinit, so this must run after setup has assigned it.
     */
    override fun attachDestroyObservers() {
        requireView().findViewById<LoadingView>(R.id.loading).visibility = View.VISIBLE
        // The calendar is set up after a short delay while the loading view is shown
        disposeOnDestroy(Completable.timer(100, TimeUnit.MILLISECONDS).defaultSchedulers().subscribe {
            with(requireView().findViewById<CalendarView>(R.id.calendarView)) {
                // setup has to run before scrollToMonth so that the months it scrolls to exist.
                with(viewModel.getCalendarViewInfo()) {
                    setup(firstMonth, lastMonth, firstDayOfWeek)
                    scrollToMonth(currentMonth)
                }
                this.dayBinder = calendarBinder
                this.monthHeaderBinder = CalendarHeaderBinder()
                // With no item animator, notifyCalendarChanged redraws cells without change
                // animations.
                this.itemAnimator = null
            }
            requireView().findViewById<LoadingView>(R.id.loading).visibility = View.GONE

            // Subscribed only after the calendar is configured, so each emission refreshes cells
            // that already have binders. Errors are recorded to Crashlytics, and the subscription
            // is disposed with the fragment.
            disposeOnDestroy(viewModel.getData().subscribe({ (goals, posts) ->
                calendarBinder.setData(goals, posts)
                requireView().findViewById<CalendarView>(R.id.calendarView).notifyCalendarChanged()
            }) { exception ->
                FirebaseCrashlytics.getInstance().recordException(exception)
            })
        })
    }

    fun scrollToToday() {
        // Scrolls to the adapter position equal to calendarViewMonthRange converted to Int.
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .smoothScrollToPosition(viewModel.calendarViewMonthRange.toInt())
    }

    private fun onCalendarDayClicked(dateInMillis: Long) {
        debounce {
            // The details activity is launched inside debounce with the tapped day's start-of-day
            // millis.
            startActivity(CalendarDetailsActivity.newInstance(dateInMillis))
        }
    }
}
