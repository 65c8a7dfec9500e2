/*
 * Holds the draft goal that the creation steps fill in and turns it into a stored goal. createGoal
 * returns a Completable chain. An optional picture is checked for nudity and uploaded, then the
 * current user is fetched. A Goal is built from the fields and inserted, and its uuid is then
 * added to the user's goals. The local image file is deleted only after that whole chain
 * completes.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.data.repository.brisk.FirebaseStorageMediaUploadRepository
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.model.GoalOngoing
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.NudityException
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.repository.brisk.MediaUploadRepository
import com.brarora.androidapp.krush.util.bitmapFromLocalFile
import com.brarora.androidapp.krush.util.brisk.tools.NudityChecker
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.toByteArray
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

/**
 * Each dependency has a default, so the ViewModel can be built with no arguments. The uploader is
 * created with the name "goals".
 */
class CreateGoalViewModel(
        private val userRepository: UserRepository = UserRepository.default,
        private val goalRepository: GoalRepository = GoalRepository.default,
        private val mediaUploader: MediaUploadRepository = FirebaseStorageMediaUploadRepository("goals"),
        private val nudityChecker: NudityChecker = NudityChecker()
) : ViewModel() {
    var name: String = ""

    /**
     * Description text keyed by header. The map itself is passed into the Goal.
     */
    var description: HashMap<GoalDescriptionHeader, String> = hashMapOf()

    /**
     * Null means the goal is created without media.
     */
    var imageFile: File? = null

    var category: Category = Category.NONE

    var goalDuration: GoalDuration = GoalDuration.ONE_WEEK

    var visibility: Visibility = Visibility.PUBLIC

    /**
     * With no picture, the chain starts from an empty URL, which gives MediaType.NONE; an uploaded
     * URL gives MediaType.IMAGE. The fields are read when the user arrives, so changes made after
     * calling createGoal but before that point end up in the goal. Any error from the check,
     * upload, user lookup or insert fails the Completable and skips the delete.
     */
    fun createGoal(): Completable {
        // Load the bitmap from imageFile. The file is deleted once the goal is created, so a retry
        // after a failure can load it again.
        val bitmap = imageFile?.let { file -> bitmapFromLocalFile(file) }

        // Check if image is suggestive, NSFW and upload goal picture to firebase
        return (bitmap?.let {
            // A true result becomes NudityException, so nothing is uploaded or stored.
            nudityChecker.eval(bitmap)
                    .flatMap { isNSFW ->
                        if (isNSFW) Single.error(NudityException())
                        else {
                            // The object name is the user uuid directly followed by a fresh KSUID,
                            // giving each upload its own name. A missing uuid makes !! throw,
                            // which fails the chain.
                            mediaUploader.uploadBytes(bitmap.toByteArray(), "${userRepository.getCurrentUserUuid()!!}${getKsuid()}")
                        }
                    }
        } ?: Single.just("")).flatMapCompletable { imageUrl ->
            userRepository.getCurrentUser().flatMap { user ->
                Single.just(Goal(
                        authorUuid = user.uuid,
                        authorHandle = user.handle,
                        authorProfilePicture = user.picture,
                        name = name,
                        media = Media(
                                url = imageUrl,
                                mediaType = if (imageUrl.isNotBlank()) MediaType.IMAGE else MediaType.NONE
                        ),
                        description = description,
                        duration = goalDuration.period,
                        completionStatus = GoalOngoing,
                        category = category,
                        posts = emptyList(),
                        likes = hashSetOf(),
                        comments = hashSetOf(),
                        visibility = visibility,
                        lastPostTimestamp = 0L
                ))
            }.flatMapCompletable { goal ->
                goalRepository.insert(goal)
                        .andThen(userRepository.addUserGoalUuid(goal.authorUuid, goal.uuid))
            }.defaultSchedulers()
        }.doOnComplete { imageFile?.delete() }
    }
}
