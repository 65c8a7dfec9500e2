/*
 * An activity screen for writing a text note and posting it through CreateNoteViewModel, with a
 * category, a visibility setting and at most one attached image. setupViews fills the character
 * limit preview, the category view and the visibility button from view model state, and
 * attachListeners wires the text watcher and the buttons. An image comes either from PhotoActivity
 * under PHOTO_REQUEST_CODE or from the EasyImage gallery picker; both results pass through
 * onActivityResult and end up in viewModel.mediaInfo. While a post request runs, isCreatingPost
 * blocks back navigation and the inputs stay disabled until the request fails.
 */
package com.brarora.androidapp.krush.presentation.createnote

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
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.CharacterLimitPreviewView
import com.brarora.androidapp.krush.presentation.creategoal.CategorySelectionBottomSheet
import com.brarora.androidapp.krush.presentation.view.CategoryView
import com.brarora.androidapp.krush.util.brisk.photo.ChoosePhotoUsecase
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import kotlinx.android.synthetic.main.activity_create_note.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class CreateNoteActivity: KrushActivity(
    layoutResID = R.layout.activity_create_note
) {

    /**
     * Assigned in setup, and setupViews reads it, so setup must run first; any access before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: CreateNoteViewModel

    companion object {
        fun newInstance(context: Context = BaseApplication.appContext) =
            Intent(context, CreateNoteActivity::class.java)

        /**
         * Both bounds go to characterLimits, and that same view later decides whether btPost is
         * enabled.
         */
        private const val MIN_CONTENT_LENGTH = 25
        private const val MAX_CONTENT_LENGTH = 1024

        private const val PicturesFolderName = "Post Pictures"
        private const val PHOTO_REQUEST_CODE = 1011
    }

    /**
     * Created once per activity instance and shown again on each category tap; it reports the
     * chosen category back through onCategorySelected.
     */
    val categorySelectionBottomSheet: CategorySelectionBottomSheet =
        CategorySelectionBottomSheet(this::onCategorySelected)
    /**
     * Set when a post starts and cleared in doFinally on success or error; onBackPressed reads it
     * to ignore back presses in between.
     */
    private var isCreatingPost: Boolean = false

    private val choosePhotoUseCase = ChoosePhotoUsecase()
    /**
     * Built with the application context, keeps picked images out of the public gallery, stores
     * them under PicturesFolderName and allows a single selection.
     */
    private val photoManager = EasyImage.Builder(BaseApplication.appContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setFolderName(PicturesFolderName)
        .allowMultiple(false)
        .build()

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CreateNoteViewModel::class.java)
    }

    override fun setupViews() {
        findViewById<CharacterLimitPreviewView>(R.id.characterLimits).setup(
                MIN_CONTENT_LENGTH,
                MAX_CONTENT_LENGTH
        )

        findViewById<CategoryView>(R.id.category).setup(viewModel.category)

        findViewById<VisibilitySelectionButton>(R.id.btVisibility).setup(viewModel.getLastVisibility())

        etContent.requestFocus()

        addSmallBounce(category)
    }

    override fun attachListeners() {
        category.setOnClickListener {
            debounce {
                categorySelectionBottomSheet.setup(R.string.create_note_category_title, R.string.create_note_category_subtitle, viewModel.category)
                categorySelectionBottomSheet.show(supportFragmentManager, "categorySelectionBottomSheet")
            }
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Runs after every edit, so the preview and the enabled state of btPost always match
            // the current text.
            override fun afterTextChanged(p0: Editable?) {
                val content = p0.toString()

                characterLimits.setInput(content)
                btPost.isEnabled = characterLimits.isEnabled(content)
            }

        })

        btCameraCapture.setOnClickListener {
            debounce {
                showChoosePictureDialog()
            }
        }

        btPost.setOnClickListener {
            debounce {
                // Disabling the camera button and the text field before the request starts keeps
                // the content and image from changing mid-post.
                isCreatingPost = true

                btCameraCapture.isEnabled = false
                etContent.isEnabled = false
                btPost.setLoading(true)
                characterLimits.visibility = View.GONE

                // The subscription is tied to the activity's lifetime through disposeOnDestroy,
                // and doFinally resets isCreatingPost after either outcome.
                viewModel.createPost(
                        etContent.text.toString(),
                        btVisibility.visibility
                ).doFinally { isCreatingPost = false }
                        .subscribe(
                                {
                                    finish()
                                },
                                {
                                    // On failure the controls disabled above are restored so the
                                    // user can edit the note and try again.
                                    btCameraCapture.isEnabled = true
                                    etContent.isEnabled = true

                                    btPost.setLoading(false)
                                    characterLimits.visibility = View.VISIBLE

                                    // A NetworkErrorException gets the network title and subtitle;
                                    // any other error shows the default banner.
                                    if (it is NetworkErrorException)
                                        Alerts.showErrorBanner(
                                                this,
                                                BaseApplication.getString(R.string.error_network_title),
                                                BaseApplication.getString(R.string.error_network_subtitle))
                                    else
                                        Alerts.showErrorBanner(this)
                                }
                        ).disposeOnDestroy()
            }
        }
    }

    fun showChoosePictureDialog() {
        // The first callback does nothing, the second starts the camera flow and the third opens
        // the EasyImage gallery picker.
        choosePhotoUseCase.showPhotoDialog(this, supportFragmentManager,
                { },
                { startCaptureFlow() },
                { photoManager.openGallery(this) })
    }

    private fun startCaptureFlow() {
        val intent = Intent(this, PhotoActivity::class.java)

        startActivityForResult(intent, PHOTO_REQUEST_CODE)
    }

    private fun handlePhotoPickerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        photoManager.handleActivityResult(requestCode, resultCode, data, this,
            object : DefaultCallback() {
                override fun onMediaFilesPicked(
                    imageFiles: Array<MediaFile>,
                    source: MediaSource
                ) {
                    // Only the first picked file is used, which matches the single-selection
                    // setting of photoManager.
                    imageFiles.firstOrNull()?.let {
                        btCameraCapture.setPicture(it.file)
                        viewModel.mediaInfo = CreateNoteViewModel.MediaInfo(it.file, MediaType.IMAGE)
                    }
                }

            }
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result for PHOTO_REQUEST_CODE is handled here; everything else,
        // including a cancelled camera capture, goes to the EasyImage handler.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The captured image's URI is read from the extras under this key and turned into a
            // File for the preview and the view model.
            val uri = data?.extras?.get("androidx.camera.activity.IMAGE_URI") as Uri
            val file = uri.toFile()

            btCameraCapture.setPicture(file)
            viewModel.mediaInfo = CreateNoteViewModel.MediaInfo(file, MediaType.IMAGE)
        } else {
            handlePhotoPickerResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored while a post is in flight.
        if(!isCreatingPost) super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs on every destroy, including the one after finish() when a post succeeds.
        viewModel.deletePicture()
    }

    /**
     * Updates the view model and the category view together so the two stay in step.
     */
    fun onCategorySelected(category: Category) {
        viewModel.setCategory(category)
        this.category.setup(category)
    }
}
