// Stand-in for the kizitonwose CalendarView 0.x view (com.kizitonwose.calendarview.CalendarView), with the
// org.threeten.bp types CalendarFragment passes: a vertical list of months, each a header and a week grid.
package com.kizitonwose.calendarview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.TemporalAdjusters

/**
 * One list item per month from setup's start to its end month. The day cell and month header
 * layouts come from the cv_dayViewResource and cv_monthHeaderResource attributes of the layout
 * that declares the view.
 */
class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val dayViewResource = layoutAttr(attrs, "cv_dayViewResource")
    private val monthHeaderResource = layoutAttr(attrs, "cv_monthHeaderResource")

    private lateinit var startMonth: YearMonth
    private var monthCount = 0
    private var firstDayOfWeek = DayOfWeek.MONDAY

    /** Setting a binder redraws the months, so it may be set before or after setup. */
    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = MonthAdapter()
    }

    /** Both months are included; every week in the grids starts on firstDayOfWeek. */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.monthCount = ChronoUnit.MONTHS.between(startMonth, endMonth).toInt() + 1
        this.firstDayOfWeek = firstDayOfWeek
        notifyCalendarChanged()
    }

    fun scrollToMonth(month: YearMonth) {
        scrollToPosition(ChronoUnit.MONTHS.between(startMonth, month).toInt())
    }

    /** Binds every shown month again, e.g. after the day binder's data changed. */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }

    /** The stand-in has no R of its own, so the app's attribute is looked up by name. */
    private fun layoutAttr(attrs: AttributeSet?, name: String): Int {
        val attr = resources.getIdentifier(name, "attr", context.packageName)
        val styled = context.obtainStyledAttributes(attrs, intArrayOf(attr))
        return styled.getResourceId(0, 0).also { styled.recycle() }
    }

    /** A month view: the header, then up to six rows of seven day cells. */
    private inner class MonthHolder(root: LinearLayout) : ViewHolder(root) {
        val header: View = inflate(monthHeaderResource, root)
        val rows = List(6) { LinearLayout(context).also { root.addView(it) } }
        val days = rows.flatMap { row ->
            List(7) {
                inflate(dayViewResource, row).apply {
                    (layoutParams as LinearLayout.LayoutParams).apply { width = 0; weight = 1f }
                }
            }
        }

        /** Containers are made by the binder that binds them, so a new binder makes new ones. */
        var headerBinder: MonthHeaderFooterBinder<*>? = null
        var headerContainer: ViewContainer? = null
        var dayBinder: DayBinder<*>? = null
        var dayContainers: List<ViewContainer> = emptyList()

        private fun inflate(layout: Int, parent: LinearLayout) =
            LayoutInflater.from(context).inflate(layout, parent, false).also { parent.addView(it) }
    }

    private inner class MonthAdapter : Adapter<MonthHolder>() {

        override fun getItemCount() = monthCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MonthHolder(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        )

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val month = startMonth.plusMonths(position.toLong())
            val firstDay = month.atDay(1).with(TemporalAdjusters.previousOrSame(firstDayOfWeek))
            val weeks = ChronoUnit.DAYS.between(firstDay, month.atEndOfMonth()).toInt() / 7 + 1

            monthHeaderBinder?.let { binder ->
                if (holder.headerBinder !== binder) {
                    holder.headerContainer = binder.create(holder.header)
                    holder.headerBinder = binder
                }
                (binder as MonthHeaderFooterBinder<ViewContainer>).bind(holder.headerContainer!!, CalendarMonth(month))
            }
            holder.rows.forEachIndexed { index, row -> row.visibility = if (index < weeks) VISIBLE else GONE }
            dayBinder?.let { binder ->
                if (holder.dayBinder !== binder) {
                    holder.dayContainers = holder.days.map { binder.create(it) }
                    holder.dayBinder = binder
                }
                for (index in 0 until weeks * 7) {
                    val date = firstDay.plusDays(index.toLong())
                    val dateMonth = YearMonth.from(date)
                    val owner = when {
                        dateMonth < month -> DayOwner.PREVIOUS_MONTH
                        dateMonth > month -> DayOwner.NEXT_MONTH
                        else -> DayOwner.THIS_MONTH
                    }
                    (binder as DayBinder<ViewContainer>).bind(holder.dayContainers[index], CalendarDay(date, owner))
                }
            }
        }
    }
}
