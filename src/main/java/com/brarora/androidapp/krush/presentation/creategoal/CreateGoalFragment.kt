/*
 * Base for the step fragments, exposing the host activity as the controller; the cast throws if
 * the host does not implement it.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment

open class CreateGoalFragment(layoutResId: Int): BaseFragment(layoutResId) {
    protected val controller get() = requireActivity() as CreateGoalController
}
