/*
 * Implements user operations on a generic repository bound to the "users" node, using FirebaseAuth
 * for identity and direct child writes for profile, follow and block data. The uid is read from
 * FirebaseAuth on every call, and every current-user method except logout asserts it is non-null,
 * so a user must be signed in before those streams are subscribed. A second raw-value repository
 * reads the "userContent" node, which holds each user's posts, private posts, goals and comments
 * as maps from id to server timestamp. Writes to that node go through a simple writer using full
 * paths, and writing null deletes an entry.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseRepository
import com.brarora.androidapp.krush.data.repository.brisk.RawValueFirebaseRepository
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.data.repository.dto.UserDTO
import com.brarora.androidapp.krush.data.repository.mapper.UserDTOMapper
import com.brarora.androidapp.krush.data.repository.mapper.UserPreviewMapper
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.util.brisk.tools.FirebaseEncoder
import com.brarora.androidapp.krush.util.brisk.tools.FirebaseStringEncoder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ServerValue
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The collaborators default to new instances, so the class can be built with no arguments; the
 * userContent repository is typed as a map of id to Long because each entry stores a timestamp.
 */
class DefaultUserRepository(
  private val userContentRepo: RawValueFirebaseRepository<HashMap<String, Long>> = RawValueFirebaseRepository(
    "userContent"
  ),
  private val simpleWriteRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
  private val firebaseEncoder: FirebaseEncoder = FirebaseStringEncoder(),
  private val userPreviewMapper: UserPreviewMapper = UserPreviewMapper()
) : FirebaseRepository<UserDTO, User>("users", UserDTOMapper()), UserRepository {

  override fun isUserLoggedIn(): Boolean {
    return getCurrentUserUuid() != null
  }

  /**
   * True only for an anonymous sign-in; with no signed-in user the null chain falls back to false.
   */
  override fun isGuest(): Boolean {
    return FirebaseAuth.getInstance().currentUser?.isAnonymous ?: false
  }

  override fun getCurrentUserUuid(): String? {
    return FirebaseAuth.getInstance().uid
  }

  override fun updateUserDetails(
    pictureUrl: String,
    displayName: String,
    bio: String,
    website: String
  ): Completable {
    // The four fields are written as separate setValue calls under the current uid, which is
    // looked up again for each; with no signed-in user the first !! throws and the Completable
    // signals an error before anything is written.
    return Completable.fromAction {
      database.child(getCurrentUserUuid()!!).child("photo")
        .setValue(pictureUrl)
      database.child(getCurrentUserUuid()!!).child("displayName")
        .setValue(displayName)
      database.child(getCurrentUserUuid()!!).child("bio").setValue(bio)
      database.child(getCurrentUserUuid()!!).child("link")
        .setValue(website)
    }
  }

  override fun getCurrentUser(): Single<User> {
    return getUser(getCurrentUserUuid()!!)
  }

  override fun getCurrentUserObservable(): Observable<User> {
    return get(getCurrentUserUuid()!!)
  }

  override fun getUser(uuid: String): Single<User> {
    return getOnce(uuid)
  }

  override fun createUserData(user: User): Completable {
    return insert(user)
  }

  override fun logout(): Completable {
    return Completable.fromAction {
      // The topic named by the uid is dropped before signOut, because once signed out the uid is
      // null and the topic could no longer be named.
      getCurrentUserUuid()?.let {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(it)
      }
      FirebaseAuth.getInstance().signOut()
    }
  }

  override fun deleteCurrentUser(): Completable {
    return delete(getCurrentUserUuid()!!)
  }

  override fun follow(targetUser: User): Completable {
    return Completable.fromAction {
      // A follow writes two mirrored previews: the target under the current user's "following",
      // and the current user, built by UserPreview.currentUser(), under the target's "followers".
      database.child(getCurrentUserUuid()!!)
        .child("following").child(targetUser.uuid)
        .setValue(userPreviewMapper.toDTO(targetUser.toUserPreview()))

      database.child(targetUser.uuid).child("followers")
        .child(getCurrentUserUuid()!!)
        .setValue(userPreviewMapper.toDTO(UserPreview.currentUser()))
    }
  }

  override fun unfollow(targetUser: User): Completable {
    return Completable.fromAction {
      // Setting null removes both mirrored entries that follow wrote, using the same two paths.
      database.child(getCurrentUserUuid()!!)
        .child("following").child(targetUser.uuid)
        .setValue(null)

      database.child(targetUser.uuid).child("followers")
        .child(getCurrentUserUuid()!!)
        .setValue(null)
    }
  }

  override fun getCommentUuidsForUser(userUuid: String): Single<List<String>> {
    // Only the keys are kept and the timestamps are discarded; comment keys were encoded by
    // addUserCommentUuid, so each is decoded back to its comment path, unlike goal and post ids,
    // which are stored raw.
    return userContentRepo.getOnce("$userUuid/comments")
      .map { it.keys.toList().map { firebaseEncoder.decodeString(it) } }
  }

  override fun getGoalUuidsForUser(userUuid: String): Single<List<String>> {
    return userContentRepo.getOnce("$userUuid/goals")
      .map { it.keys.toList() }
  }

  override fun getPostUuidsForUser(userUuid: String): Single<List<String>> {
    return userContentRepo.getOnce("$userUuid/posts")
      .map { it.keys.toList() }
  }

  override fun getPrivatePostUuidsForUser(userUuid: String): Single<List<String>> {
    return userContentRepo.getOnce("$userUuid/privatePosts")
      .map { it.keys.toList() }
  }

  override fun addUserPostUuid(userUuid: String, postUuid: String): Completable {
    return Completable.fromAction {
      // ServerValue.TIMESTAMP is replaced on the server by its own time in milliseconds, which
      // gives the Long values read back through userContentRepo.
      simpleWriteRepo.write("userContent/$userUuid/posts/$postUuid", ServerValue.TIMESTAMP)
    }
  }

  override fun addUserPrivatePostUuid(userUuid: String, postUuid: String): Completable {
    return Completable.fromAction {
      simpleWriteRepo.write("userContent/$userUuid/privatePosts/$postUuid", ServerValue.TIMESTAMP)
    }
  }

  override fun addUserGoalUuid(userUuid: String, goalUuid: String): Completable {
    return Completable.fromAction {
      simpleWriteRepo.write("userContent/$userUuid/goals/$goalUuid", ServerValue.TIMESTAMP)
    }
  }

  override fun addUserCommentUuid(userUuid: String, commentPath: String): Completable {
    return Completable.fromAction {
      // The comment path is encoded before use as a key segment; deleteUserCommentUuid applies the
      // same encoding to reach the same key, and getCommentUuidsForUser decodes it.
      simpleWriteRepo.write(
        "userContent/$userUuid/comments/${firebaseEncoder.encodeString(commentPath)}",
        ServerValue.TIMESTAMP
      )
    }
  }

  override fun deleteUserPostUuid(userUuid: String, postUuid: String): Completable {
    return Completable.fromAction {
      // Writing null removes the entry instead of storing a null value.
      simpleWriteRepo.write("userContent/$userUuid/posts/$postUuid", null)
    }
  }

  override fun deleteUserPrivatePostUuid(userUuid: String, postUuid: String): Completable {
    return Completable.fromAction {
      simpleWriteRepo.write("userContent/$userUuid/privatePosts/$postUuid", null)
    }
  }

  override fun deleteUserGoalUuid(userUuid: String, goalUuid: String): Completable {
    return Completable.fromAction {
      simpleWriteRepo.write("userContent/$userUuid/goals/$goalUuid", null)
    }
  }

  override fun deleteUserCommentUuid(userUuid: String, commentPath: String): Completable {
    return Completable.fromAction {
      simpleWriteRepo.write("userContent/$userUuid/comments/${firebaseEncoder.encodeString(commentPath)}", null)
    }
  }

  override fun blockUser(user: User): Completable {
    return Completable.fromAction {
      // Blocking records a preview only under the current user's "blocked" node and writes nothing
      // on the blocked user's side.
      database.child(getCurrentUserUuid()!!)
        .child("blocked").child(user.uuid)
        .setValue(userPreviewMapper.toDTO(user.toUserPreview()))
    }
  }
}
