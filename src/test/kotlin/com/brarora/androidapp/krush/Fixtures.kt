package com.brarora.androidapp.krush

import com.brarora.androidapp.krush.data.repository.DefaultUserAuthRepository
import com.brarora.androidapp.krush.data.repository.HandleRepository
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * Users and data written the way the app writes them (its own repositories over the stand-ins), for
 * tests to start from. The stand-ins live for the whole test process, so each test begins with [reset].
 */
object Fixtures {

    const val PASSWORD = "Secret#123"

    fun reset() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.removeValue()
    }

    /** Creates an account and its user data as sign-up does, and leaves that user signed in. */
    fun signUp(handle: String, name: String = handle.replaceFirstChar { it.uppercase() }, admin: Boolean = false): User {
        val email = "$handle@example.com"
        val auth = DefaultUserAuthRepository()
        if (!auth.doesAccountExist(email).blockingGet()) auth.createAccount(email, PASSWORD).blockingAwait()
        auth.login(email, PASSWORD).blockingAwait()
        val uid = FirebaseAuth.getInstance().uid!!
        val user = User(uid, name, handle, "", "", "", email)
        UserRepository.default.createUserData(user).blockingAwait()
        HandleRepository().insert(handle, uid).blockingAwait()
        if (admin) SimpleWriteFirebaseRepository().write("users/$uid/admin", true)
        return user
    }

    /** Signs [user] in again (sign-up leaves the last one signed in). */
    fun signIn(user: User) = DefaultUserAuthRepository().login(user.emailAddress, PASSWORD).blockingAwait()
}
