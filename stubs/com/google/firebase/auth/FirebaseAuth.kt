// Stand-in for Firebase Authentication: in-memory email/password and anonymous accounts in this process.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID

class FirebaseAuth private constructor() {

    private class Account(val password: String, val uid: String)

    private class User(
        override val uid: String,
        override val email: String?
    ) : FirebaseUser() {
        override val displayName: String? get() = null
        override val photoUrl: Uri? get() = null
        override val isAnonymous: Boolean get() = email == null
    }

    /** Email (lower case, as the real service compares them) to account. */
    private val accounts = HashMap<String, Account>()

    /**
     * This lives only in memory, so a new process starts signed out; the real FirebaseAuth
     * restores the last user from disk.
     */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    val uid: String?
        get() = currentUser?.uid

    fun signOut() {
        currentUser = null
    }

    /**
     * Any email string and any password are accepted here; the real service rejects a malformed
     * email and a password shorter than six characters.
     */
    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.lowercase() in accounts) return Tasks.forException(
            FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        )
        val account = Account(password, newUid()).also { accounts[email.lowercase()] = it }
        return signIn(User(account.uid, email))
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email.lowercase()] ?: return Tasks.forException(unknownUser())
        if (account.password != password) return Tasks.forException(
            FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        )
        return signIn(User(account.uid, email))
    }

    fun signInAnonymously(): Task<AuthResult> = signIn(User(newUid(), null))

    /** No mail is sent; a known email succeeds, an unknown one fails as the real service does. */
    @Synchronized
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email.lowercase() in accounts) Tasks.forResult(null) else Tasks.forException(unknownUser())

    @Synchronized
    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> {
        val methods = if (email.lowercase() in accounts) listOf("password") else emptyList()
        return Tasks.forResult(object : SignInMethodQueryResult {
            override val signInMethods: List<String> = methods
        })
    }

    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(object : AuthResult {
            override val user: FirebaseUser = user
        })
    }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    private fun unknownUser() =
        FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

abstract class FirebaseUser {
    abstract val uid: String
    abstract val email: String?
    abstract val displayName: String?
    abstract val photoUrl: Uri?
    abstract val isAnonymous: Boolean
}

interface AuthResult {
    val user: FirebaseUser?
}

interface SignInMethodQueryResult {
    val signInMethods: List<String>?
}

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

/** Unknown email. */
class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

/** Wrong password. */
class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

/** An account with that email already exists. */
class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
