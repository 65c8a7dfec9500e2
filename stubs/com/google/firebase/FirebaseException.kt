// Stand-in for com.google.firebase.FirebaseException, the base of the Firebase stand-ins' errors.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
