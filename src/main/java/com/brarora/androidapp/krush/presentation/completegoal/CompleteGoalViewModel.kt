package com.brarora.androidapp.krush.presentation.completegoal

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.brarora.androidapp.krush.data.repository.brisk.FirebaseStorageMediaUploadRepository
import com.brarora.androidapp.krush.domain.model.CompletionStatus
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompletionStatus
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.NudityException
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.repository.brisk.MediaUploadRepository
import com.brarora.androidapp.krush.presentation.createpost.CreatePostViewModel
import com.brarora.androidapp.krush.util.bitmapFromLocalFile
import com.brarora.androidapp.krush.util.brisk.tools.NudityChecker
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime
import com.brarora.androidapp.krush.util.brisk.tools.toByteArray
import io.reactivex.Completable
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Completes or fails a goal, optionally with an image that is checked for nudity and uploaded
 * before the status is written.
 */
class CompleteGoalViewModel(
    private val goalRepository: GoalRepository = GoalRepository.default,
    private val userRepository: UserRepository = UserRepository.default,
    private val nudityChecker: NudityChecker = NudityChecker(),
    private val mediaUploader: MediaUploadRepository = FirebaseStorageMediaUploadRepository("posts")
) : ViewModel() {

    /**
     * Media chosen by the user for the completion
     */
    var mediaInfo: CreatePostViewModel.MediaInfo? = null

    /**
     * Delete media that is currently in local storage
     *
     * @return true on success
     */
    fun deletePicture() = mediaInfo?.mediaFile?.delete()

    /**
     * Complete a given goal
     * @param goal current goal to be completed
     * @param content (optional) additional text content for this goal completion
     */
    fun completeGoal(goal: Goal, content: String) = changeStatus(CompletionStatus.SUCCESS, content, goal)

    /**
     * Fail a given goal
     * @param goal current goal to be failed
     * @param content (optional) additional text content for this goal failure
     */
    fun failGoal(goal: Goal, content: String) = changeStatus(CompletionStatus.FAILED, content, goal)


    /**
     * Change the status of a given goal
     * @param goal current goal to be changed
     * @param completionStatus status the goal should get
     * @param rawContent (optional) additional text content for this status change
     */
    private fun changeStatus(completionStatus: CompletionStatus, rawContent: String, goal: Goal): Completable {
        // Collapse runs of three or more line breaks into a single blank line
        val content = Regex("\n\n\n+").replace(rawContent, "\n\n").trim()
        // Waits 300 ms, then checks connectivity. An error from that check ends the chain before
        // any status change. Scheduling is handled by RxUtils.defaultSchedulers.
        return RxUtils.defaultSchedulers(
            Completable.timer(300, TimeUnit.MILLISECONDS)
                    .andThen(RxUtils.isConnectedToInternetCompletable)
                    .andThen(
                        if (hasImage()) {
                            // hasImage() is read when the Completable is built, but mediaInfo is
                            // read again when the user arrives. It must stay non-null until then.
                            userRepository.getCurrentUser().flatMapCompletable { user ->
                                changeStatusWithImage(completionStatus, content, goal, user, mediaInfo!!)
                            }
                        } else {
                            // The completion time is capped at the goal's end date. For a goal
                            // ending at 10:00 that is completed at 10:05, 10:00 is stored.
                            goalRepository.changeStatus(
                                goal.uuid,
                                GoalCompletionStatus.from(
                                    completionStatus,
                                    min(getUTCTime(), goal.endDate.millis),
                                    content,
                                    NoMedia
                                )
                            )
                        }
                    )
        )
    }

    /**
     * @return does the user has selected a picture for this completion?
     */
    private fun hasImage() = mediaInfo != null

    /**
     * Change the status of a given goal with the given image
     * @param goal current goal to be changed
     * @param completionStatus status the goal should get
     * @param content additional text content for this status change
     */
    private fun changeStatusWithImage(completionStatus: CompletionStatus, content: String, goal: Goal, user: User, mediaInfo: CreatePostViewModel.MediaInfo) =
        with(bitmapFromLocalFile(mediaInfo.mediaFile)) {
            // The local file is deleted only once the status is written, so a retry after a failed
            // check or upload can decode it again.
            nudityChecker.eval(this)
                .flatMapCompletable { isNSFW -> //Is this image harmless?
                    when (isNSFW) {
                        // A flagged image ends with NudityException. Nothing is uploaded and the
                        // goal status is unchanged.
                        true -> Completable.error(NudityException())
                        else -> mediaUploader.uploadBytes(this.toByteArray(), getImageName(user, goal.uuid))
                            .flatMapCompletable { downloadUrl ->
                                goalRepository.changeStatus(
                                    goal.uuid,
                                    GoalCompletionStatus.from(
                                        completionStatus,
                                        min(getUTCTime(), goal.endDate.millis),
                                        content,
                                        Media(downloadUrl, MediaType.IMAGE)
                                    )
                                )
                            }
                    }
                }
                .doOnComplete { mediaInfo.mediaFile.delete() }
        }

    /**
     * The format is "<goal uuid>:<handle>", so the same goal and user always give the same name.
     */
    private fun getImageName(user: User, goalUuid: String) = "$goalUuid:${user.handle}"
}
