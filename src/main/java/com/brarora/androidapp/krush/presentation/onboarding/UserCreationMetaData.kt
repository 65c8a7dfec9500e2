/*
 * Mutable holder for handle, email and password collected during sign-up.
 */
package com.brarora.androidapp.krush.presentation.onboarding

class UserCreationMetaData(
        var handle: String = "",
        var email: String = "",
        var password: String = ""
)
