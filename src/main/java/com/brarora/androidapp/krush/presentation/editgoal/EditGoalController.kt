/*
 * Lets edit-goal fragments read the goal and its draft values, and report name and picture choices
 * to the hosting activity.
 */
package com.brarora.androidapp.krush.presentation.editgoal

import com.brarora.androidapp.krush.domain.model.Goal
import java.io.File

interface EditGoalController {

    fun onNameSelected(name: String)

    val goalName: String

    fun onImageSet(imageFile: File)
    fun onImageCleared()

    val goal: Goal

    val goalDescription: String
}
