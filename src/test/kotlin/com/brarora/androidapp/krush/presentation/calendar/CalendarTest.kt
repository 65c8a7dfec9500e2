/*
 * Exercises the Calendar tab end to end. setUp resets the fixture store and seeds one signed-in
 * user with a goal and a post made today. openCalendar starts MainActivity and waits for today's
 * goal marker, and dayCell maps a date to its laid-out cell by adapter position. The tests compare
 * today's marking with a neighbouring day and check the return to today's month after scrolling
 * away. They also check the CalendarDetailsActivity a cell opens, with its like, comment, star,
 * share and day-stepping controls.
 */
package com.brarora.androidapp.krush.presentation.calendar

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.presentation.calendar.details.CalendarDetailsActivity
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.main.MainActivity
import com.kizitonwose.calendarview.CalendarView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Calendar tab's month grid with goal and post markers, and one day's details. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    private lateinit var ada: User
    private lateinit var post: Post
    /**
     * Midnight of the current day, computed once per test instance. It is the day the fixture goal
     * and post fall on, and the millis the details screen must receive.
     */
    private val today = DateTime.now().withTimeAtStartOfDay()

    @Before
    fun setUp() {
        Fixtures.reset()
        ada = Fixtures.signUp("ada")
        // The goal and post are created right after sign-up, so both belong to ada and are dated
        // today.
        post = Fixtures.post(ada, Fixtures.goal(ada, "Run a marathon"), "Ran ten kilometres")
    }

    /** Starts the app signed in and taps the Calendar button; returns it with the calendar once marked. */
    private fun openCalendar(): Pair<MainActivity, CalendarView> {
        val main = Host.start<MainActivity>(MainActivity.newInstance())
        Host.tap(main.findViewById(R.id.btCalendar))
        lateinit var calendar: CalendarView
        // The calendar view may not be inflated yet right after the tap. A missing view answers
        // false, and the wait keeps polling until today's goal-start icon is shown.
        Host.waitUntil {
            calendar = main.findViewById(R.id.calendarView) ?: return@waitUntil false
            dayCell(calendar, today)?.findViewById<View>(R.id.ivGoalStart)?.isShown == true
        }
        return main to calendar
    }

    /** The cell of [day] in its month's grid, if that month is laid out (the list spans 36 months each side). */
    private fun dayCell(calendar: CalendarView, day: DateTime): View? {
        // Position 36 is the current month; each year away adds 12, plus the difference in month
        // number. For a day next January while today is in December: 36 + 12 + 1 - 12 = 37. A
        // month that is not bound gives null.
        val month = calendar.findViewHolderForAdapterPosition(36 + (day.year - today.year) * 12 + day.monthOfYear - today.monthOfYear)
        // Among the month's views, only a shown root cell whose day label equals the day number is
        // taken.
        return month?.itemView?.let { root ->
            Host.find(root) { it.id == R.id.root && it.isShown && it.findViewById<TextView?>(R.id.tvDayOfMonth)?.text == "${day.dayOfMonth}" }
        }
    }

    @Test
    fun calendarMarksGoalAndPostDaysScrollsToTodayAndOpensADay() {
        val (main, calendar) = openCalendar()
        val cell = dayCell(calendar, today)!!
        // On the 1st, the next day is used instead of the previous one. The other cell then stays
        // in the current month, whose view holder is bound.
        val otherDay = dayCell(calendar, if (today.dayOfMonth == 1) today.plusDays(1) else today.minusDays(1))!!
        // Today's label is white, a colour the unmarked neighbouring day must not show.
        val white = main.getColor(R.color.white)
        assertEquals(white, cell.findViewById<TextView>(R.id.tvDayOfMonth).currentTextColor)
        assertFalse(otherDay.findViewById<View>(R.id.ivGoalStart).isShown)
        assertTrue(white != otherDay.findViewById<TextView>(R.id.tvDayOfMonth).currentTextColor)

        // Moving to position 30, six months back, detaches the current month's holder. The wait
        // confirms it is gone before the button is tapped again.
        calendar.scrollToPosition(30)
        Host.waitUntil { calendar.findViewHolderForAdapterPosition(36) == null }
        Host.tap(main.findViewById(R.id.btCalendar))
        // Tapping the Calendar button while already on the tab must bring the list back to today's
        // month. The longer timeout allows for that scroll.
        Host.waitUntil(15000) { calendar.findViewHolderForAdapterPosition(36) != null }

        Host.tap(dayCell(calendar, today)!!)
        val details = Host.nextStarted(main)!!
        assertEquals(CalendarDetailsActivity::class.java.name, details.component!!.className)
        // The extra carries the start of today in millis, not the moment of the tap.
        assertEquals(today.millis, details.getLongExtra("millis", 0))
    }

    @Test
    fun dayDetailsListTheDayAndLikeCommentStarShareAndStepDays() {
        val (main, calendar) = openCalendar()
        Host.tap(dayCell(calendar, today)!!)
        val details = Host.follow<CalendarDetailsActivity>(main)
        val list = details.findViewById<RecyclerView>(R.id.rvItems)
        // The details list holds one row for the goal and one for the post made today.
        Host.waitUntil { Host.texts(details).containsAll(listOf("Run a marathon", "Ran ten kilometres")) }
        assertEquals(2, list.adapter!!.itemCount)

        Host.tap(list.findViewById(R.id.btLike))
        // A like is stored under the liker's uuid, with their handle.
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/likes/${ada.uuid}/handle") == "ada" }
        Host.tap(list.findViewById(R.id.btComment))
        assertEquals(CommentsActivity::class.java.name, Host.nextStarted(details)!!.component!!.className)

        Host.tap(list.findViewById(R.id.postOptions))
        Host.click(details, "Star post")
        // Both the stored flag and the row's star icon must change before the next step.
        Host.waitUntil { Fixtures.read("posts/${post.uuid}/starred") == true && list.findViewById<View>(R.id.isStarred).isShown }
        Host.tap(list.findViewById(R.id.postOptions))
        Host.click(details, "Share post")
        lateinit var chooser: Intent
        // The chooser is looked up with null rather than the details screen, and polled until an
        // intent turns up.
        Host.waitUntil { Host.nextStarted(null)?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The text wrapped inside the chooser must contain the post's uuid.
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(post.uuid))

        val noData = details.findViewById<View>(R.id.noData)
        // The previous day has no goal or post, so the empty view shows and the post text is gone.
        // Stepping forward again restores the post.
        Host.tap(details.findViewById(R.id.previous))
        Host.waitUntil { noData.isShown }
        assertFalse(Host.texts(details).contains("Ran ten kilometres"))
        Host.tap(details.findViewById(R.id.next))
        Host.waitUntil { !noData.isShown && Host.texts(details).contains("Ran ten kilometres") }
    }
}
