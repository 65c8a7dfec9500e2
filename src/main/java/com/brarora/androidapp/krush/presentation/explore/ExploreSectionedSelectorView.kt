/*
 * A selector with a Posts section and a Goals section, each forwarding its tap to a callback that
 * can be reassigned.
 */
package com.brarora.androidapp.krush.presentation.explore

import android.content.Context
import android.util.AttributeSet

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector.SectionedSelectorView

class ExploreSectionedSelectorView(context: Context, attrs: AttributeSet) :
        SectionedSelectorView(context, attrs) {
    /**
     * Both default to no-ops, so taps before assignment do nothing.
     */
    var onGoalsClicked: () -> Unit = {}
    var onPostsClicked: () -> Unit = {}

    init {
        // Sections call private methods rather than capturing the properties, so a callback
        // assigned after init still receives clicks.
        setSections(
                SectionedSelectorView.SectionInfo(R.string.posts, 0, onClick = this::clickPosts),
                SectionedSelectorView.SectionInfo(R.string.goals, 0, onClick = this::clickGoals)
        )
    }

    private fun clickGoals() {
        onGoalsClicked()
    }

    private fun clickPosts() {
        onPostsClicked()
    }
}
