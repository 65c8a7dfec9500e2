/*
 * Lets parts of the profile screen ask their host for the uuid of the profile being shown.
 */
package com.brarora.androidapp.krush.presentation.profile

interface ProfileNavigationManager {
    fun getProfileUuid(): String
}
