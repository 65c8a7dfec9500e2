/*
 * Checks and tidies profile edits, screens the text for profanity and any newly chosen photo for
 * nudity, then saves the user's details. saveImageToLocal stores a picked photo and records its
 * local path in photoPath, and updateProfile reads that shared field, so the save must finish
 * first for a new picture to be used. When a new photo is uploaded, its path is also written as
 * the author image on the user's posts, private posts, goals and comments. Once the update chain
 * ends, the local copy is deleted and the field is cleared.
 */
package com.brarora.androidapp.krush.presentation.profile.edit

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.data.repository.brisk.FirebaseStorageMediaUploadRepository
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.repository.brisk.MediaUploadRepository
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.bitmapFromLocalFile
import com.brarora.androidapp.krush.util.brisk.photo.SavePhotoLocallyUsecase
import com.brarora.androidapp.krush.util.brisk.tools.isValidUrl
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.NudityChecker
import com.brarora.androidapp.krush.util.brisk.tools.ProfanityValidator
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File

class EditProfileViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val mediaUploader: MediaUploadRepository = FirebaseStorageMediaUploadRepository(
        "profilePictures"
    ),
    private val savePhotoLocallyUsecase: SavePhotoLocallyUsecase = SavePhotoLocallyUsecase(),
    private val nudityChecker: NudityChecker = NudityChecker(),
    private val profanityValidator: ProfanityValidator = ProfanityValidator(),
    private val pictureUpdateRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository()
) : ViewModel() {

    /**
     * Local path of the photo waiting to be uploaded; null means no new photo, so updateProfile
     * keeps the user's existing picture.
     */
    private var photoPath: String? = null

    /**
     * The path emitted by the use case is kept in photoPath as a side effect, and the same path is
     * passed on to the subscriber.
     */
    fun saveImageToLocal(file: File): Single<String> {
        return RxUtils.defaultSchedulers(
            savePhotoLocallyUsecase
                .invoke(file)
                .doOnSuccess { photoPath = it }
        )
    }

    fun getCurrentUser(): Single<User> {
        return RxUtils.defaultSchedulers(userRepository.getCurrentUser())
    }

    fun updateProfile(rawDisplayName: String, rawBio: String, rawWebsite: String): Completable {

        // Every run of newlines becomes exactly two and runs of spaces collapse to one before
        // trimming, so "Ann\nLee" becomes "Ann\n\nLee".
        val displayName = rawDisplayName
                .replace("\n+".toRegex(), "\n\n")
                .replace("[ ]{2,}".toRegex(), " ")
                .trim()

        // Only runs of three or more newlines shrink to two, so single and double line breaks in
        // the bio are kept: "a\n\n\n\nb" becomes "a\n\nb".
        val bio = rawBio
                .replace("\n\n\n+".toRegex(), "\n\n")
                .replace("[ ]{2,}".toRegex(), " ")
                .trim()

        // All newlines are removed, but spaces inside the text stay, so the URL check sees them.
        val website = rawWebsite
                .replace("\n+".toRegex(), "")
                .trim()

        // The checks run in order and the first failure returns an error without any repository or
        // upload work.
        return when {
            displayName.isBlank() -> {
                Completable.error(
                    Exception(BaseApplication.getString(R.string.error_blank_display_name))
                )
            }
            // An empty website is allowed; only a non-blank value must pass the URL check.
            website.isNotBlank() && !website.isValidUrl() -> {
                Completable.error(
                    Exception(BaseApplication.getString(R.string.error_invalid_website))
                )
            }
            // The three fields are joined with no separator, so a word split across two fields can
            // also match.
            profanityValidator.containsProfanity(displayName + bio + website) -> {
                Completable.error(
                    Exception(BaseApplication.getString(R.string.error_generic_subtitle))
                )
            }
            else -> RxUtils.defaultSchedulers(
                (photoPath?.let {
                    // The image is decoded at MAX_SIZE for the check; with no pending photo,
                    // Single.just(false) skips the check.
                    nudityChecker.eval(bitmapFromLocalFile(File(it), MAX_SIZE))
                } ?: Single.just(false)).flatMapCompletable { isNSFW ->
                    if (isNSFW) {
                        // The labelled return leaves only this lambda and fails the chain before
                        // the user is fetched or anything is uploaded.
                        return@flatMapCompletable Completable.error(
                            Exception(BaseApplication.getString(R.string.error_generic_subtitle))
                        )
                    }
                    userRepository.getCurrentUser().flatMapCompletable { user ->
                        // Upload file if there is one, else use his already existing avatar
                        (photoPath
                            ?.let {
                                // The upload is named with a fresh getKsuid() value, and the
                                // emitted path replaces the old picture.
                                mediaUploader.uploadFile(File(it), getKsuid())
                            } ?: Single.just(user.picture)).flatMapCompletable { picturePath ->
                            val avatarCompletable =
                                if (photoPath != null) {
                                    // The author image is pushed only for a new photo, in
                                    // sequence: posts, then goals, then comments.
                                    updateUserPostsPicture(user.uuid, picturePath)
                                        .andThen(updateUserGoalsPicture(user.uuid, picturePath))
                                        .andThen(updateUserCommentsPicture(user.uuid, picturePath))
                                } else {
                                    Completable.complete()
                                }
                            // The details are written first; if that write fails, the author-image
                            // updates never run.
                            userRepository
                                .updateUserDetails(
                                    picturePath,
                                    displayName,
                                    bio,
                                    website
                                ).andThen(avatarCompletable)
                        }
                    }
                }.doFinally {
                    // doFinally runs on success, error or disposal, so the local copy is removed
                    // either way and a later call can't reuse a deleted file.
                    photoPath?.let { File(it).delete() }
                    photoPath = null
                }
            )
        }
    }

    /**
     * Public posts are updated before private posts; private posts are addressed under the user's
     * uuid as well as the post uuid.
     */
    private fun updateUserPostsPicture(
        userUuid: String,
        picturePath: String
    ): Completable {
        // A failed lookup is turned into an empty list, so it skips these writes instead of
        // failing the whole profile update.
        return userRepository
            .getPostUuidsForUser(userUuid)
            .onErrorReturn { emptyList() }
            .flatMapCompletable { postUuids ->
                Completable.fromAction {
                    // The writes are made inside fromAction, so they only start when the
                    // Completable is subscribed.
                    postUuids.forEach { postUuid ->
                        pictureUpdateRepo
                            .write("posts/$postUuid/authorImage", picturePath)
                    }
                }
            }
            .andThen(
                userRepository
                    .getPrivatePostUuidsForUser(userUuid)
                    .onErrorReturn { emptyList() }
                    .flatMapCompletable { privatePostUuids ->
                        Completable.fromAction {
                            privatePostUuids.forEach { privatePostUuid ->
                                pictureUpdateRepo
                                    .write(
                                        "privatePosts/$userUuid/$privatePostUuid/authorImage",
                                        picturePath
                                    )
                            }
                        }
                    }
            )
    }

    /**
     * Same pattern as the posts helper: a failed lookup means no writes, and each comment's
     * authorImage is set to picturePath.
     */
    private fun updateUserCommentsPicture(
        userUuid: String,
        picturePath: String
    ): Completable {
        return userRepository
            .getCommentUuidsForUser(userUuid)
            .onErrorReturn { emptyList() }
            .flatMapCompletable { commentUuids ->
                Completable.fromAction {
                    commentUuids.forEach { commentUuid ->
                        pictureUpdateRepo
                            .write("comments/$commentUuid/authorImage", picturePath)
                    }
                }
            }
    }

    /**
     * Same pattern for goals; an empty or failed uuid lookup leaves the goals unchanged.
     */
    private fun updateUserGoalsPicture(
        userUuid: String,
        picturePath: String
    ): Completable {
        return userRepository
            .getGoalUuidsForUser(userUuid)
            .onErrorReturn { emptyList() }
            .flatMapCompletable { goalUuids ->
                Completable.fromAction {
                    goalUuids.forEach { uuid ->
                        pictureUpdateRepo
                            .write("goals/$uuid/authorImage", picturePath)
                    }
                }
            }
    }

    companion object {
        /**
         * Size given to bitmapFromLocalFile when the photo is decoded for the nudity check.
         */
        private const val MAX_SIZE = 96
    }
}
