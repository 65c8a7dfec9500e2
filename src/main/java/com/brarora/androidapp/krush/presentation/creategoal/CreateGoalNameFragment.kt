/*
 * Collects the goal's name and an optional picture for the goal creation flow and hands both to
 * controller. A TextWatcher cleans the typed name, updates characterLimits from it and enables
 * btNext. The picture comes from one of two places: PhotoActivity, whose result arrives under
 * CreateGoalActivity.PHOTO_REQUEST_CODE with a URI extra, or the EasyImage gallery picker. Both
 * paths show the file on btCameraCapture and call controller.onImageSet. Clicking btNext passes
 * the current text to controller.onNameSelected.
 */
package com.brarora.androidapp.krush.presentation.creategoal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import androidx.camera.activity.PhotoActivity
import androidx.core.net.toFile
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.photo.ChoosePhotoUsecase
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import kotlinx.android.synthetic.main.fragment_create_goal_name.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class CreateGoalNameFragment : CreateGoalFragment(R.layout.fragment_create_goal_name) {

    private val choosePhotoUseCase = ChoosePhotoUsecase()
    /**
     * Built once per fragment with the application context. It does not copy picks into the public
     * gallery and allows a single selection, so its callback gets at most one useful file.
     */
    private val photoManager: EasyImage = EasyImage.Builder(BaseApplication.appContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setFolderName("Goal Pictures")
        .allowMultiple(false)
        .build()

    override fun setupViews() {
        characterLimits.setup(10, 64)
        etGoalName.requestFocus()
    }

    override fun attachListeners() {
        // Open photo picker
        btCameraCapture.setOnClickListener {
            debounce {
                showChoosePictureDialog()
            }
        }
        // Remove new lines and collapse double spaces in the input
        etGoalName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                if (input.contains("\n") || input.contains("  ")) {
                    // Newlines are removed first, then each non-overlapping double space becomes
                    // one. Three spaces therefore turn into two, and the setText below fires this
                    // watcher again, which collapses them to one before the counter is updated.
                    val inputFiltered = input.replace("\n", "").replace("  ", " ")
                    // Read before setText, which moves the cursor. Typing a second space at the
                    // end of "ab " gives selectionStart 4, so the cursor goes to 3, the end of "ab
                    // ". The clamp keeps the position inside the shorter text.
                    val newCursorPosition = (etGoalName.selectionStart - 1).coerceIn(0, inputFiltered.length)
                    etGoalName.setText(inputFiltered)
                    etGoalName.setSelection(newCursorPosition)
                    // The inner pass has set the counter and button from the cleaned text.
                    return
                }
                characterLimits.setInput(input)
                btNext.isEnabled = characterLimits.isEnabled(input)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Pass the goal name on when btNext is clicked
        btNext.setOnClickListener {
            debounce {
                controller.onNameSelected(etGoalName.text.toString())
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CreateGoalActivity.PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The captured image's location is read from the result extras under that key. toFile
            // turns it into a File and requires a file-scheme URI.
            val photoUri = data?.extras?.get("androidx.camera.activity.IMAGE_URI") as Uri
            photoUri.toFile().apply {
                btCameraCapture.setPicture(this)
                controller.onImageSet(this)
            }
        } else {
            // Every other result, including a cancelled capture, is passed to EasyImage's result
            // handler.
            handlePhotoPickerResult(requestCode, resultCode, data)

        }
    }

    private fun handlePhotoPickerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        photoManager.handleActivityResult(requestCode, resultCode, data, requireActivity(), object :
            DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                // Only the first picked file is used, and an empty array changes nothing.
                imageFiles.firstOrNull()?.apply {
                    btCameraCapture.setPicture(this.file)
                    controller.onImageSet(this.file)
                }
            }
        })
    }

    private fun showChoosePictureDialog() {
        // A denied camera permission has no effect; otherwise the camera or the gallery opens.
        choosePhotoUseCase.showPhotoDialog(requireActivity(), parentFragmentManager,
            onPermissionDenied = {},
            onTakePhoto = {
                startCaptureFlow()
            },
            onChooseFromGallery = {
                photoManager.openGallery(this)
            }
        )
    }

    private fun startCaptureFlow() {
        // The result comes back through onActivityResult with PHOTO_REQUEST_CODE.
        startActivityForResult(Intent(requireContext(), PhotoActivity::class.java), CreateGoalActivity.PHOTO_REQUEST_CODE)
    }
}
