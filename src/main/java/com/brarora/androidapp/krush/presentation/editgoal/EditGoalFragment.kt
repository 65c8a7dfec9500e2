/*
 * Base for edit-goal screens. controller casts the host activity on every access, so it throws
 * when the fragment is detached or hosted elsewhere.
 */
package com.brarora.androidapp.krush.presentation.editgoal

import androidx.annotation.LayoutRes
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment

open class EditGoalFragment(@LayoutRes layoutResId: Int): BaseFragment(layoutResId) {

    protected val controller: EditGoalController
        get() = requireActivity() as EditGoalController
}
