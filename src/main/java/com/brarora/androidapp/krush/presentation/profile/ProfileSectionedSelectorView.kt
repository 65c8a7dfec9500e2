/*
 * Fixes a selector to two sections, Posts then Goals, and passes each section's tap on to a
 * callback that can be replaced.
 */
package com.brarora.androidapp.krush.presentation.profile

import android.content.Context
import android.util.AttributeSet

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector.SectionedSelectorView

class ProfileSectionedSelectorView(context: Context, attrs: AttributeSet) : SectionedSelectorView(context, attrs)  {
    var onPostsClicked : () -> Unit = {}
    var onGoalsClicked : () -> Unit = {}
    /**
     * Taps go through private functions that read the callback property when the tap happens, so
     * callbacks assigned after construction still fire.
     */
    init {
        setSections(SectionInfo(R.string.posts, 0, ::clickPosts), SectionInfo(R.string.goals, 0, ::clickGoals))
    }
    private fun clickPosts() { onPostsClicked.invoke() }
    private fun clickGoals() { onGoalsClicked.invoke() }
}
