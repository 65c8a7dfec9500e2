package com.brarora.androidapp.krush.domain.model

/**
 * Single shared instance with every field empty, so an identity check identifies it.
 */
object UserNotAvailable : User(
    userUuid = "",
    userEmail = "",
    userHandle = "",
    userFullName = "",
    userBio = "",
    userPictureUrl = "",
    userFCM = ""
)
