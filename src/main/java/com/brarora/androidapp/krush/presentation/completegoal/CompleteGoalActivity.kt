/*
 * Lets the user write a closing post for a goal, marking it complete or failed, with an optional
 * single picture. Callers build the launch intent with newInstance, and the goal and status are
 * read back from its extras on each access. Text edits drive the character limits and the post
 * button. Pressing post locks the inputs, sends completeGoal or failGoal through the view model,
 * then either finishes or restores the inputs and shows an error banner. Camera and gallery
 * pictures both come back through onActivityResult and end up in the view model's mediaInfo, which
 * onDestroy deletes unless the screen is only being recreated.
 */
package com.brarora.androidapp.krush.presentation.completegoal

import android.accounts.NetworkErrorException
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher

import androidx.camera.activity.PhotoActivity
import androidx.core.net.toFile
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.createpost.CreatePostViewModel
import com.brarora.androidapp.krush.util.brisk.photo.ChoosePhotoUsecase
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.hideKeyboard

import io.reactivex.Completable

import kotlinx.android.synthetic.main.activity_complete_goal.*

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class CompleteGoalActivity : KrushActivity(R.layout.activity_complete_goal) {

    companion object {
        /**
         * Both extras must be set, since the goal and status getters force-unwrap the extras and
         * cast them to the target types.
         */
        fun newInstance(
            goal: Goal,
            goalStatus: GoalStatus,
            context: Context = BaseApplication.appContext
        ): Intent {
            return Intent(context, CompleteGoalActivity::class.java).apply {
                putExtra(EXTRA_GOAL, goal)
                putExtra(EXTRA_STATUS, goalStatus)
            }
        }

        private const val EXTRA_GOAL = "GOAL"
        private const val EXTRA_STATUS = "STATUS"
        private const val PhotoFolderName = "Post Pictures"

        // Content length constraints
        private const val MIN_CONTENT_LENGTH = 25
        /**
         * These bounds go to characterLimits.setup, and the same view later decides through
         * isEnabled whether the post button can be pressed.
         */
        private const val MAX_CONTENT_LENGTH = 1024

        // Request Codes
        private const val PHOTO_REQUEST_CODE = 1011
    }

    enum class GoalStatus {
        COMPLETE, FAILED
    }

    private lateinit var viewModel: CompleteGoalViewModel
    private val choosePhotoUseCase = ChoosePhotoUsecase()

    /**
     * Set up to pick one image and not copy it to the public gallery; its results arrive through
     * handlePhotoPickerResult.
     */
    private val photoManager = EasyImage.Builder(BaseApplication.appContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setFolderName(PhotoFolderName)
        .allowMultiple(false)
        .build()

    // Blocks back navigation while the post request is running
    private var isCreatingPost = false

    /**
     * Read from the intent on every access rather than stored, so it stays consistent after the
     * activity is recreated.
     */
    private val goal: Goal
        get() = intent.extras!![EXTRA_GOAL] as Goal

    private val status: GoalStatus
        get() = intent.extras!![EXTRA_STATUS] as GoalStatus

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CompleteGoalViewModel::class.java)
    }

    override fun setupViews() {
        characterLimits.setup(MIN_CONTENT_LENGTH, MAX_CONTENT_LENGTH)
        tvGoalTitle.text = goal.name

        etContent.requestFocus()
    }

    override fun attachListeners() {
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit, so the limit display and the button state always follow the
            // current text.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                characterLimits.setInput(text)
                btPost.isEnabled = characterLimits.isEnabled(text)
            }

        })

        btCameraCapture.setOnClickListener {
            debounce { showChoosePictureDialog() }
        }

        btPost.setOnClickListener {
            debounce {
                // Inputs are locked and the flag is set before subscribing, so the text and
                // picture can't change and back navigation is blocked while the request runs.
                btCameraCapture.isEnabled = false
                etContent.isEnabled = false
                characterLimits.isVisible = false
                isCreatingPost = true
                btPost.setLoading(true)
                // doFinally clears the flag on both success and error, so back navigation works
                // again after a failed attempt.
                getPostAction().doFinally { isCreatingPost = false }
                    .subscribe(
                        { finish() },
                        {
                            // On failure the inputs come back with the typed text intact, so the
                            // user can retry.
                            btCameraCapture.isEnabled = true
                            etContent.isEnabled = true
                            btPost.setLoading(false)
                            characterLimits.isVisible = true

                            // Only NetworkErrorException gets the network-specific title and
                            // subtitle; any other error shows the default banner.
                            if (it is NetworkErrorException)
                                Alerts.showErrorBanner(
                                    this,
                                    title = BaseApplication.getString(R.string.error_network_title),
                                    subTitle = BaseApplication.getString(R.string.error_network_subtitle)
                                )
                            else
                                Alerts.showErrorBanner(this)
                        }).disposeOnDestroy()
            }
        }
    }

    override fun onBackPressed() {
        if (!isCreatingPost) super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after finish() on a successful post too, so the chosen picture is removed
        // whenever the screen goes away. A configuration change keeps it, as the view model that
        // holds it survives.
        if (!isChangingConfigurations) viewModel.deletePicture()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful camera capture is handled here; a cancelled capture or any other
        // request falls through to the picker handler.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val uri = data?.extras?.get("androidx.camera.activity.IMAGE_URI") as Uri
            // toFile only accepts file-scheme URIs and throws for any other scheme.
            val file = uri.toFile()
            btCameraCapture.setPicture(file)
            viewModel.mediaInfo = CreatePostViewModel.MediaInfo(file, MediaType.IMAGE)
        } else {
            handlePhotoPickerResult(requestCode, resultCode, data)
        }
    }

    private fun handlePhotoPickerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        photoManager.handleActivityResult(requestCode, resultCode, data, this,
            object : DefaultCallback() {
                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    // Only the first file is used, matching allowMultiple(false); an empty array
                    // leaves the current picture unchanged.
                    imageFiles.firstOrNull()?.let {
                        btCameraCapture.setPicture(it.file)
                        viewModel.mediaInfo = CreatePostViewModel.MediaInfo(it.file, MediaType.IMAGE)
                    }
                }
            })
    }

    private fun showChoosePictureDialog() {
        // A denied permission is ignored, so the user stays on this screen with no message.
        choosePhotoUseCase.showPhotoDialog(this, supportFragmentManager,
            onPermissionDenied = {},
            onTakePhoto = {
                startCaptureFlow()
            },
            onChooseFromGallery = {
                photoManager.openGallery(this)
            }
        )
    }

    private fun getPostAction(): Completable {
        // The status extra alone selects which view-model call posts the text, and both branches
        // return a Completable that the post button subscribes to.
        return when (status) {
            GoalStatus.COMPLETE -> viewModel.completeGoal(goal, etContent.text.toString())
            GoalStatus.FAILED -> viewModel.failGoal(goal, etContent.text.toString())
        }
    }

    private fun startCaptureFlow() {
        // Hides the keyboard opened by the focused content field before the camera activity takes
        // over.
        hideKeyboard()
        startActivityForResult(Intent(this, PhotoActivity::class.java), PHOTO_REQUEST_CODE)
    }
}
