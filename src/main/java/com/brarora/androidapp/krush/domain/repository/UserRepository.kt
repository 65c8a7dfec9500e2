/*
 * Declares user profile storage: reading the current user or any user, and keeping a user's lists
 * of goal, post, private-post and comment ids. It also covers following and blocking, profile
 * edits, deletion and session checks.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultUserRepository
import com.brarora.androidapp.krush.domain.model.User
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface UserRepository {
  companion object {
    val default: UserRepository get() = DefaultUserRepository()
  }

  fun createUserData(user: User): Completable

  /**
   * Returns an Observable, so it can emit again, unlike the Single from getCurrentUser.
   */
  fun getCurrentUserObservable(): Observable<User>

  fun getCurrentUser(): Single<User>

  fun getUser(uuid: String): Single<User>

  /**
   * Returns directly rather than through Rx, and may be null.
   */
  fun getCurrentUserUuid(): String?

  fun addUserGoalUuid(userUuid: String, goalUuid: String): Completable

  fun deleteUserGoalUuid(userUuid: String, goalUuid: String): Completable

  fun addUserPostUuid(userUuid: String, postUuid: String): Completable

  fun deleteUserPostUuid(userUuid: String, postUuid: String): Completable

  fun addUserPrivatePostUuid(userUuid: String, postUuid: String): Completable

  fun deleteUserPrivatePostUuid(userUuid: String, postUuid: String): Completable

  /**
   * Comments are kept by a path string rather than a bare uuid, unlike the goal and post lists.
   */
  fun addUserCommentUuid(userUuid: String, commentPath: String): Completable

  fun deleteUserCommentUuid(userUuid: String, commentPath: String): Completable

  /**
   * Takes the whole target User; the acting user is not a parameter.
   */
  fun follow(targetUser: User): Completable

  fun unfollow(targetUser: User): Completable

  /**
   * Like follow, takes a whole User rather than a uuid.
   */
  fun blockUser(user: User): Completable

  fun getGoalUuidsForUser(userUuid: String): Single<List<String>>

  fun getPostUuidsForUser(userUuid: String): Single<List<String>>

  fun getPrivatePostUuidsForUser(userUuid: String): Single<List<String>>

  fun getCommentUuidsForUser(userUuid: String): Single<List<String>>

  /**
   * Takes no user uuid, only the four new profile values.
   */
  fun updateUserDetails(
    pictureUrl: String,
    displayName: String,
    bio: String,
    website: String
  ): Completable

  fun deleteCurrentUser(): Completable

  /**
   * UserAuthRepository also declares a logout.
   */
  fun logout(): Completable

  /**
   * This and isGuest return a plain Boolean at once, not an Rx type.
   */
  fun isUserLoggedIn(): Boolean

  fun isGuest(): Boolean
}
