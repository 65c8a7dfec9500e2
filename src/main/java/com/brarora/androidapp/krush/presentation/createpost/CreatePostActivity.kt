/*
 * Lets the user write a post for a goal and optionally attach one picture, then submits it through
 * CreatePostViewModel. A text watcher enables the post button only while the text fits the
 * character limits. The camera button opens a dialog that offers either capture through
 * PhotoActivity or a gallery pick through EasyImage. Both routes come back through
 * onActivityResult, which shows the picture on the button and stores it as the view model's
 * mediaInfo. While a post is in flight, isCreatingPost and the disabled controls block edits and
 * the back button until the Rx stream ends.
 */
package com.brarora.androidapp.krush.presentation.createpost

import android.accounts.NetworkErrorException
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.camera.activity.PhotoActivity
import androidx.core.net.toFile
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.photo.ChoosePhotoUsecase
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import kotlinx.android.synthetic.main.activity_create_post.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class CreatePostActivity : KrushActivity(R.layout.activity_create_post) {

    private val choosePhotoUseCase = ChoosePhotoUsecase()

    /**
     * Single selection only, and picked files are not copied into the public gallery.
     */
    private val photoManager: EasyImage = EasyImage.Builder(BaseApplication.appContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setFolderName(PicturesFolderName)
        .allowMultiple(false)
        .build()

    /**
     * Assigned in setup(); reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: CreatePostViewModel

    /**
     * True from the post tap until the create stream terminates, and onBackPressed reads it to
     * ignore back presses meanwhile.
     */
    internal var isCreatingPost = false

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CreatePostViewModel::class.java)
    }

    override fun setupViews() {
        characterLimits.setup(MIN_CONTENT_LENGTH, MAX_CONTENT_LENGTH)
        tvGoalTitle.text = goal.name
        etContent.requestFocus()
    }

    override fun attachListeners() {
        this.etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                characterLimits.setInput(input)
                // The button state follows characterLimits, which setupViews configured with
                // MIN_CONTENT_LENGTH (25) and MAX_CONTENT_LENGTH (1024).
                btPost.isEnabled = characterLimits.isEnabled(input)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        this.btCameraCapture
            .setOnClickListener {
                debounce {
                    showChoosePictureDialog()
                }
            }

        this.btPost
            .setOnClickListener {
                debounce {
                    // Everything that could change the post is locked before subscribing, so the
                    // text sent is the text shown until the result arrives.
                    this.isCreatingPost = true
                    this.btCameraCapture
                        .isEnabled = false
                    this.etContent
                        .isEnabled = false
                    this.btPost
                        .setLoading(true)
                    this.characterLimits
                        .visibility = View.GONE

                    val disposable = this.viewModel
                        .createPost(this.etContent.text.toString(), goal)
                        .doFinally {
                            this.isCreatingPost = false
                        }
                        .subscribe({
                            finish()
                        }, { error ->
                            this.btCameraCapture
                                .isEnabled = true
                            this.etContent
                                .isEnabled = true
                            this.btPost
                                .setLoading(false)
                            this.characterLimits
                                .visibility = View.VISIBLE
                            // Only a NetworkErrorException gets the network-specific title and
                            // subtitle; any other error shows the default banner.
                            if (error is NetworkErrorException) {
                                Alerts.showErrorBanner(this,
                                    title = BaseApplication.getString(R.string.error_network_title),
                                    subTitle = BaseApplication.getString(R.string.error_network_subtitle)
                                )
                            } else {
                                Alerts.showErrorBanner(this)
                            }
                        })

                    this.disposeOnDestroy(disposable)
                }
            }
    }

    internal fun showChoosePictureDialog() {
        // The second callback starts camera capture and the third opens the gallery; the first is
        // left empty.
        this.choosePhotoUseCase.showPhotoDialog(this, supportFragmentManager, {
        }, {
            startCaptureFlow()
        }, {
            photoManager.openGallery(this)
        })
    }

    private fun handlePhotoPickerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.photoManager.handleActivityResult(requestCode, resultCode, data, this,
            object : DefaultCallback() {
            override fun onMediaFilesPicked(
                imageFiles: Array<MediaFile>, source:
                MediaSource
            ) {
                // With allowMultiple(false) at most the first file matters; an empty array leaves
                // any earlier picture in place.
                val path = imageFiles.firstOrNull()
                if (path != null) {
                    this@CreatePostActivity.btCameraCapture.setPicture(path.file)
                    this@CreatePostActivity.viewModel.mediaInfo = CreatePostViewModel.MediaInfo(path.file, MediaType.IMAGE)
                }
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful camera result is handled here; every other result, including a
        // cancelled capture, is passed to EasyImage.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The camera returns its file as a Uri extra, which toFile turns into the File that is
            // shown and stored.
            val uri = (data?.getExtras()?.get("androidx.camera.activity.IMAGE_URI")) as Uri
            val path = uri.toFile()
            this@CreatePostActivity.btCameraCapture.setPicture(path)
            this@CreatePostActivity.viewModel.mediaInfo = CreatePostViewModel.MediaInfo(path, MediaType.IMAGE)
        } else {
            handlePhotoPickerResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // While a post is being created, back presses are swallowed so the screen cannot close
        // mid-request.
        if (!this.isCreatingPost) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including right after a successful post calls finish(). A
        // configuration change keeps the picture, as the view model that holds it survives.
        if (!isChangingConfigurations) viewModel.deletePicture()
    }

    /**
     * Read from the extras on every access, so the activity must be started with an intent built
     * by newInstance or this throws.
     */
    val goal: Goal
        get() = this.intent.extras!![EXTRA_GOAL] as Goal

    private fun startCaptureFlow() {
        val intent = Intent(this, PhotoActivity::class.java)
        this.startActivityForResult(intent, PHOTO_REQUEST_CODE)
    }

    companion object {
        private const val MAX_CONTENT_LENGTH = 1024
        private const val MIN_CONTENT_LENGTH = 25
        private const val EXTRA_GOAL = "GOAL"
        private const val PicturesFolderName = "Post Pictures"
        /**
         * Matched in onActivityResult to tell a camera capture apart from a gallery result.
         */
        private const val PHOTO_REQUEST_CODE = 1011

        /**
         * Builds the launch intent carrying the goal that the goal property later reads back under
         * EXTRA_GOAL.
         */
        fun newInstance(goal: Goal, context: Context = BaseApplication.appContext): Intent {
            val intent = Intent(context, CreatePostActivity::class.java)
            intent.putExtra(EXTRA_GOAL, goal)
            return intent
        }
    }
}
