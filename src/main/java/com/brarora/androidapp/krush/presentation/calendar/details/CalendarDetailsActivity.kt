/*
 * Shows one day's posts as cards in a list, keeping the selected day as a millisecond extra on the
 * activity's own intent. The previous and next buttons overwrite that extra and call refresh,
 * which resets the header and the adapter's day and then reloads through refreshData. refreshData
 * subscribes to the view model's day data and hands the subscription to disposeOnDestroy. The
 * adapter's callbacks route likes, comments, goal details and post options back into this
 * activity. viewModel must be assigned before cardsAdapter is first read, because building the
 * adapter queries the view model.
 */
package com.brarora.androidapp.krush.presentation.calendar.details

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.comments.CommentsActivity
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.getDateString
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import com.brarora.androidapp.krush.util.brisk.tools.share
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.activity_calendar_details.*
import org.joda.time.DateTime

class CalendarDetailsActivity : KrushActivity(R.layout.activity_calendar_details) {
    companion object {
        private const val EXTRA_MILLIS = "millis"
        fun newInstance(
            dateMillis: Long,
            context: Context = BaseApplication.appContext
        ): Intent =
            Intent(context, CalendarDetailsActivity::class.java).apply {
                putExtra(EXTRA_MILLIS, dateMillis)
            }
    }

    lateinit var viewModel: CalendarDetailsViewModel
    private val optionsSheetProvider = OptionsBottomSheetProvider()

    /**************************************************************************************************
     * Setup
     **************************************************************************************************/

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CalendarDetailsViewModel::class.java)
    }

    override fun setupViews() {
        // The header shows the day held in the intent extra; getMillis returns 0L when no extra
        // was passed.
        headerTitle.text = getDateString(DateTime(getMillis()))
        rvItems.layoutManager = LinearLayoutManager(this)
        rvItems.adapter = cardsAdapter
        addSmallBounce(previous, next)
    }

    /**
     * Shows the loading indicator and fades the header in. It then moves the adapter to the new
     * day and reloads, forcing a scroll to the top because the list now holds another day.
     */
    private fun refresh() {
        loading.visibility = View.VISIBLE
        // ViewAnimator fades the header from alpha 0 to 1 over 1000 ms.
        ViewAnimator.animate(headerTitle).alpha(0f, 1f).duration(1000).start()
        headerTitle.text = getDateString(DateTime(getMillis()))

        cardsAdapter.dayMillis = getMillis()
        refreshData(forceScrollToTop = true)
    }

    override fun attachListeners() {
        previous.setOnClickListener {
            debounce(delay = 300) {
                // Normalises to midnight in the default time zone. For example, an extra pointing
                // at 14:30 on one day becomes 00:00 of the day before.
                val previousDayMillis = DateTime(getMillis()).minusDays(1).withTimeAtStartOfDay().millis
                // Writing back into the intent makes every later getMillis call, including the one
                // refresh makes, return the new day.
                intent.putExtra(EXTRA_MILLIS, previousDayMillis)
                refresh()
            }
        }
        next.setOnClickListener {
            debounce(delay = 300) {
                // The same normalisation applies forward: 14:30 becomes 00:00 of the following
                // day.
                val nextDayMillis = DateTime(getMillis()).plusDays(1).withTimeAtStartOfDay().millis
                intent.putExtra(EXTRA_MILLIS, nextDayMillis)
                refresh()
            }
        }
    }

    override fun attachDestroyObservers() {
        // Performs the first load for the current day, without forcing a scroll.
        refreshData()
    }

    /**************************************************************************************************
     * Data
     **************************************************************************************************/

    private fun refreshData(forceScrollToTop: Boolean = false) {
        // When the adapter already holds items, doOnSubscribe hides the loading indicator, so the
        // indicator that refresh showed disappears. The loaded list stays on screen until new data
        // arrives.
        disposeOnDestroy(viewModel.getDayData(getMillis())
                .doOnSubscribe { loading.setVisibleIf(cardsAdapter.dataSize == 0) }
                .subscribe({
                    // This is computed before setData because the adapter is no longer empty once
                    // the new list is applied.
                    val scrollToTop = cardsAdapter.isEmpty() || forceScrollToTop
                    noData.setVisibleIf(it.isEmpty())
                    loading.visibility = View.GONE
                    ViewAnimator.animate(rvItems).alpha(0f, 1f).duration(1000).start()
                    // An empty result still reaches setData, so the previous day's cards are
                    // replaced. The noData view is shown at the same time.
                    cardsAdapter.setData(it)
                    if (scrollToTop) rvItems.scrollToPosition(0)
                }, {
                    loading.visibility = View.GONE
                    Alerts.showErrorBanner(this)
                }
                ))
    }

    internal fun onPostLiked(post: Post, isLike: Boolean) {
        // The outcome of the like or unlike call is ignored. Only a failure shows an error banner.
        if (isLike) viewModel.likePost(post).subscribe({}, { Alerts.showErrorBanner(this) })
        else viewModel.unlikePost(post).subscribe({}, { Alerts.showErrorBanner(this) })
    }

    internal fun onCommentClicked(post: Post) = debounce {
        startActivity(CommentsActivity.newInstance(post))
    }

    internal fun onGoalDetailsClicked(goalUuid: String) = debounce {
        startActivity(GoalDetailsActivity.newInstance(goalUuid))
    }

    internal fun onPostOptionsClicked(post: Post) = debounce {

        // The sheet is looked up by the key "options" and configured here. The same key is used to
        // fetch it again for showing below.
        optionsSheetProvider.get("options").apply {
            setupWith(
                    arrayListOf<OptionButton>().apply {
                        // The sheet is dismissed right away, while the dynamic link is still
                        // loading. The share dialog opens when the link arrives.
                        add(OptionButton(R.string.share_post, R.drawable.ic_share, onClick = {
                            disposeOnDestroy(viewModel.getDynamicLink(post)
                                    .subscribe({ link ->
                                        share(BaseApplication.getString(R.string.share_post), link)
                                    }, { Alerts.showErrorBanner(this@CalendarDetailsActivity) }))
                            it.dismiss()
                        }))
                        // Only one of star or unstar is offered, chosen from the post's current
                        // flag. After a successful change, the sheet is dismissed and the day
                        // reloads so the card shows the new state.
                        if (post.isStarred.not())
                            add(OptionButton(R.string.star_post, R.drawable.ic_star, onClick = {
                                disposeOnDestroy(viewModel.setPostIsStarred(post, true).subscribe({
                                    it.dismiss()
                                    refreshData()
                                }, { Alerts.showErrorBanner(this@CalendarDetailsActivity) }))
                            }))
                        else
                            add(OptionButton(R.string.unstar_post, R.drawable.ic_unstar, onClick = {
                                disposeOnDestroy(viewModel.setPostIsStarred(post, false).subscribe({
                                    it.dismiss()
                                    refreshData()
                                }, { Alerts.showErrorBanner(this@CalendarDetailsActivity) }))
                                it.dismiss()
                            }))
                    })
        }
        optionsSheetProvider.get("options").show(supportFragmentManager)


    }


    /**
     * The adapter is lazy, so it is built only after viewModel has been assigned. It captures the
     * day from its first access, and refresh later updates dayMillis.
     */
    private val cardsAdapter by lazy {
        CalendarDetailsAdapter(viewModel.getCurrentUserUuid(),
                getMillis(),
                this::onPostLiked,
                this::onCommentClicked,
                this::onGoalDetailsClicked,
                this::onPostOptionsClicked).also {
            // prevent restoring state while the adapter is empty
            it.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
    }

    /**
     * Returns 0L, the epoch, when the intent carries no millis extra.
     */
    internal fun getMillis(): Long = intent.getLongExtra(EXTRA_MILLIS, 0L)

}
