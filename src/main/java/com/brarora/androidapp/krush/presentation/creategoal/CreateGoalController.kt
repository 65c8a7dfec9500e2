/*
 * Defines what step fragments can read (category and goal name) and the callbacks they use to
 * report each choice; the hosting activity implements it.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.model.Visibility
import java.io.File

interface CreateGoalController {
    val category: Category
    val goalName: String
    fun onNameSelected(name: String)
    fun onImageSet(imageFile: File)
    fun onDurationSelected(goalDuration: GoalDuration)
    fun onVisibilitySelected(visibility: Visibility)

}
