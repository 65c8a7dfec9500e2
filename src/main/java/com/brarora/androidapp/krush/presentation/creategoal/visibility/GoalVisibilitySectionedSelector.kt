/*
 * Offers two image sections, public then private, and forwards each section's click to a callback
 * property the host assigns.
 */
package com.brarora.androidapp.krush.presentation.creategoal.visibility

import android.content.Context
import android.util.AttributeSet

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.view.sectionedselector.SectionedImageSelectorView

class GoalVisibilitySectionedSelector(context: Context, attrs: AttributeSet) : SectionedImageSelectorView(context, attrs) {
    /**
     * Both callbacks default to no-ops, so taps before the host assigns them do nothing.
     */
    var onPublicClicked: () -> Unit = {}
    var onPrivateClicked: () -> Unit = {}

    /**
     * Each section lambda reads the property at click time, so callbacks assigned after init still
     * take effect.
     */
    init {
        setSections(
            SectionInfo(R.drawable.ic_public, { clickPublic() }),
            SectionInfo(R.drawable.ic_private, { clickPrivate() })
        )
    }

    private fun clickPublic() { onPublicClicked() }
    private fun clickPrivate() { onPrivateClicked() }
}
