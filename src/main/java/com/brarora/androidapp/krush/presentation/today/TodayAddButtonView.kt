/*
 * Floating add button that expands into two action buttons, create goal and create post. Tapping
 * add toggles isExpanded and animates the icon and buttons. Tapping either action runs its
 * callback and collapses the menu. Tapping the interceptor, made visible on expand, also collapses
 * it. Collapsing slides both buttons 148dp along x and turns the icon back to 0°.
 */
package com.brarora.androidapp.krush.presentation.today

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.util.brisk.tools.addBounce
import com.brarora.androidapp.krush.util.brisk.tools.dpToPx
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.view_today_fab.view.*

class TodayAddButtonView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // Must change with every animation so the next add tap picks the right direction.
    private var isExpanded = false
    // The defaults do nothing, so an action with no callback set only collapses the menu.
    var onCreateGoalClick : () -> Unit = { }
    var onCreatePostClick : () -> Unit = { }

    init {
        inflate(context, R.layout.view_today_fab, this)
        addBounce(add, btCreateGoal, btCreatePost)
        add.setOnClickListener { handleAddClick() }
        interceptor.setOnClickListener { collapse() }
        btCreateGoal.setOnClickListener {
            onCreateGoalClick.invoke()
            collapse()
        }
        btCreatePost.setOnClickListener{
            onCreatePostClick.invoke()
            collapse()
        }
    }

    private fun handleAddClick() {
        if (isExpanded)
            setCollapsed()
        else
            setExpanded()
        isExpanded = !isExpanded
    }

    private fun collapse() {
        isExpanded = false
        setCollapsed()
    }

    private fun setExpanded() {
        interceptor.visibility = View.VISIBLE
        // Each animation starts from the current value, so a tap mid-animation continues without a
        // jump; the goal button takes 150 ms against 100 ms, so it arrives later.
        ViewAnimator.animate(addIcon).rotation(addIcon.rotation, 45f).duration(100).start()
        ViewAnimator.animate(btCreatePost).translationX(btCreatePost.translationX, 0f).duration(100).start()
        ViewAnimator.animate(btCreateGoal).translationX(btCreateGoal.translationX, 0f).duration(150).start()
    }

    private fun setCollapsed() {
        interceptor.visibility = View.GONE
        ViewAnimator.animate(addIcon).rotation(addIcon.rotation, 0f).duration(100).start()
        ViewAnimator.animate(btCreatePost).translationX(btCreatePost.translationX, 148.dpToPx().toFloat()).duration(100).start()
        ViewAnimator.animate(btCreateGoal).translationX(btCreateGoal.translationX, 148.dpToPx().toFloat()).duration(150).start()
    }
}
