/*
 * Hosts four navigation buttons and keeps track of which one is selected. Tapping an unselected
 * button moves the highlight there and calls the matching listener method, while tapping the
 * already selected button reports a repeat tap instead. The owner can also set the selection from
 * code and show or clear a badge on any button. The NONE value maps to no button, so selecting it
 * clears every highlight and badge calls for it do nothing.
 */
package com.brarora.androidapp.krush.presentation.main

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.util.brisk.tools.addBounce

class NavigationBarView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var clickListener: NavigationBarListener? = null

    /**
     * Listeners and bounce are attached after inflation because both look up the child buttons by
     * id. Selection starts as TODAY, but no highlight is applied here, so each button's XML
     * attribute decides the highlight until selectButton is first called.
     */
    init {
        inflate(context, R.layout.view_main_navigation_bar, this)
        attachListeners()
        attachBounce()
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    /// PUBLIC                                                                                    ///
    /////////////////////////////////////////////////////////////////////////////////////////////////

    var selection: SelectedButton = SelectedButton.TODAY
        /**
         * Outside code can change the selection only through selectButton; the click handlers
         * inside this class write it directly.
         */
        private set

    /**
     * Calling this from code never notifies the click listener; only taps do.
     */
    fun selectButton(selection: SelectedButton) {
        this.selection = selection
        // All four buttons are reset before one is highlighted, so exactly one stays highlighted,
        // or none when the selection is NONE.
        listOf(
            findViewById<NavigationBarButtonView>(R.id.btExplore),
            findViewById<NavigationBarButtonView>(R.id.btToday),
            findViewById<NavigationBarButtonView>(R.id.btCalendar),
            findViewById<NavigationBarButtonView>(R.id.btProfile)
        ).forEach { it.setHighlighted(false) }
        getButton(selection)?.setHighlighted(true)
    }

    fun displayBadge(selection: SelectedButton) {
        getButton(selection)?.setBadgeVisible(true)
    }

    fun clearBadge(selection: SelectedButton) {
        getButton(selection)?.setBadgeVisible(false)
    }

    fun setClickListener(listener: NavigationBarListener) {
        this.clickListener = listener
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    /// PRIVATE                                                                                   ///
    /////////////////////////////////////////////////////////////////////////////////////////////////
    private fun attachBounce() {
        addBounce(
            findViewById<NavigationBarButtonView>(R.id.btExplore),
            findViewById<NavigationBarButtonView>(R.id.btToday),
            findViewById<NavigationBarButtonView>(R.id.btCalendar),
            findViewById<NavigationBarButtonView>(R.id.btProfile)
        )
    }

    private fun attachListeners() {
        // Every handler follows the same rule. With TODAY selected, tapping explore highlights
        // explore and calls onExploreClicked, and tapping explore again calls
        // onButtonDoubleTab(EXPLORE). With no listener set, taps still move the highlight.
        findViewById<NavigationBarButtonView>(R.id.btExplore).setOnClickListener {
            if (selection != SelectedButton.EXPLORE) {
                selection = SelectedButton.EXPLORE
                selectButton(selection)
                clickListener?.onExploreClicked()
            } else {
                clickListener?.onButtonDoubleTab(SelectedButton.EXPLORE)
            }
        }
        findViewById<NavigationBarButtonView>(R.id.btToday).setOnClickListener {
            if (selection != SelectedButton.TODAY) {
                selection = SelectedButton.TODAY
                selectButton(selection)
                clickListener?.onTodayClicked()
            } else {
                clickListener?.onButtonDoubleTab(SelectedButton.TODAY)
            }
        }
        findViewById<NavigationBarButtonView>(R.id.btCalendar).setOnClickListener {
            if (selection != SelectedButton.CALENDAR) {
                selection = SelectedButton.CALENDAR
                selectButton(selection)
                clickListener?.onCalendarClick()
            } else {
                clickListener?.onButtonDoubleTab(SelectedButton.CALENDAR)
            }
        }
        findViewById<NavigationBarButtonView>(R.id.btProfile).setOnClickListener {
            if (selection != SelectedButton.PROFILE) {
                selection = SelectedButton.PROFILE
                selectButton(selection)
                clickListener?.onProfileClick()
            } else {
                clickListener?.onButtonDoubleTab(SelectedButton.PROFILE)
            }
        }
    }

    /**
     * NONE returns null, which the callers' safe calls turn into no-ops.
     */
    private fun getButton(selection: SelectedButton) = when (selection) {
        SelectedButton.EXPLORE -> findViewById<NavigationBarButtonView>(R.id.btExplore)
        SelectedButton.TODAY -> findViewById<NavigationBarButtonView>(R.id.btToday)
        SelectedButton.CALENDAR -> findViewById<NavigationBarButtonView>(R.id.btCalendar)
        SelectedButton.PROFILE -> findViewById<NavigationBarButtonView>(R.id.btProfile)
        SelectedButton.NONE -> null
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    /// HELPER                                                                                    ///
    /////////////////////////////////////////////////////////////////////////////////////////////////
    interface NavigationBarListener {
        fun onExploreClicked()
        fun onTodayClicked()
        fun onProfileClick()
        fun onCalendarClick()
        fun onButtonDoubleTab(selectedButton: SelectedButton)
    }

    /**
     * No tap handler sets NONE; it can only be chosen through selectButton.
     */
    enum class SelectedButton {
        EXPLORE, TODAY, CALENDAR, PROFILE, NONE
    }
}
