/*
 * Declares one shared User instance whose every field is empty.
 */
package com.brarora.androidapp.krush.domain.model

object UserNotAvailable : User(
    uuid = "",
    emailAddress = "",
    handle = "",
    displayName = "",
    bio = "",
    picture = "",
    website = ""
)
