package com.brarora.androidapp.krush

import com.brarora.androidapp.krush.data.repository.DefaultUserAuthRepository
import com.brarora.androidapp.krush.data.repository.HandleRepository
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.model.GoalOngoing
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.CommentRepository
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Users and data written the way the app writes them (its own repositories over the stand-ins), for
 * tests to start from. The stand-ins live for the whole test process, so each test begins with [reset].
 */
object Fixtures {

    const val PASSWORD = "Secret#123"

    fun reset() {
        Host.closeAll()
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.removeValue()
        // The app's tap debounce keeps its last tap time across tests, while each test's clock starts over.
        Class.forName("com.brarora.androidapp.krush.util.brisk.tools.DebounceUtilsKt").getDeclaredField("lastActionTime")
            .apply { isAccessible = true }.set(null, null)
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

    /** An ongoing goal of [user], stored as goal creation stores it (goals/<id> and userContent). */
    fun goal(user: User, name: String, visibility: Visibility = Visibility.PUBLIC,
             duration: GoalDuration = GoalDuration.ONE_MONTH, category: Category = Category.FITNESS): Goal {
        val goal = Goal(user.uuid, user.handle, user.picture, name, NoMedia, emptyMap(), duration.period,
            completionStatus = GoalOngoing, category = category, posts = emptyList(), likes = hashSetOf(),
            comments = hashSetOf(), visibility = visibility, lastPostTimestamp = 0L)
        GoalRepository.default.insert(goal).andThen(UserRepository.default.addUserGoalUuid(user.uuid, goal.uuid)).blockingAwait()
        return goal
    }

    /** A post of [user] on [goal], stored as post creation stores it (posts/<id>, or privatePosts/<user>/<id>, and userContent). */
    fun post(user: User, goal: Goal, content: String): Post {
        val post = Post(user.uuid, user.handle, user.picture, user.followers.size, NoMedia, content, goalUuid = goal.uuid,
            goalName = goal.name, goalDuration = goal.duration, category = goal.category, isShadowBanned = false,
            goalPostCount = 0, streak = 1, visibility = goal.visibility)
        if (post.isPrivate) PrivatePostRepository.default.insertForUser(user.uuid, post)
            .andThen(UserRepository.default.addUserPrivatePostUuid(user.uuid, post.uuid)).blockingAwait()
        else PostRepository.default.insert(post).andThen(UserRepository.default.addUserPostUuid(user.uuid, post.uuid)).blockingAwait()
        return post
    }

    /** A comment of [user] on [post], stored as CommentsViewModel.createComment stores it. */
    fun comment(user: User, post: Post, content: String): Comment {
        val comment = Comment(user.uuid, user.handle, user.picture, content, false, post.uuid)
        CommentRepository.getDefault().createComment(post.uuid, comment)
            .andThen(UserRepository.default.addUserCommentUuid(user.uuid, "${post.uuid}/${comment.uuid}")).blockingAwait()
        return comment
    }

    /** The value stored at [path] (maps, Long, String, Boolean or null), read as the app's listeners read it. */
    fun read(path: String): Any? {
        var value: Any? = null
        var read = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; read = true }
            override fun onCancelled(error: DatabaseError) = Unit
        })
        Host.waitUntil { read }
        return value
    }
}
