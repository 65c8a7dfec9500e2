/*
 * Builds a two-section selector for goals and notes; tapping a section runs the matching callback
 * property, which callers can replace at any time.
 */
package com.brarora.androidapp.krush.presentation.today

import android.content.Context
import android.util.AttributeSet

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector.SectionedSelectorView

class TodaySectionedSelectorView(context: Context, attrs: AttributeSet) :
	SectionedSelectorView(context, attrs) {

	/**
	 * Both callbacks do nothing until the caller assigns them.
	 */
	var onGoalsClicked: () -> Unit = {}
	var onPostsClicked: () -> Unit = {}

	init {
		// Sections are set once at construction, in this order, goals first.
		setSections(
			SectionInfo(R.string.goals, 0) { clickGoals() },
			SectionInfo(R.string.notes, 0) { clickPosts() })
	}

	private fun clickGoals() {
		onGoalsClicked()
	}

	private fun clickPosts() {
		onPostsClicked()
	}
}
