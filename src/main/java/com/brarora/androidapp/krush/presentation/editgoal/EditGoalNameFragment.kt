/*
 * Screen for a goal's name and picture. It fills the text field and picture button from the
 * controller. As the user types, it strips line breaks and doubled spaces, and updates a
 * character-limit counter that enables Next. Pictures come from a dialog offering camera capture
 * through PhotoActivity or the gallery through EasyImage. Both results arrive in onActivityResult,
 * appear on the button and are reported with onImageSet. Only Next hands the name to the
 * controller, which starts the save.
 */
package com.brarora.androidapp.krush.presentation.editgoal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import androidx.camera.activity.PhotoActivity
import androidx.core.net.toFile
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.photo.ChoosePhotoUsecase
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import kotlinx.android.synthetic.main.fragment_edit_goal_name.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class EditGoalNameFragment : EditGoalFragment(R.layout.fragment_edit_goal_name) {

    private val choosePhotoUseCase = ChoosePhotoUsecase()

    /**
     * One instance serves both openGallery and handleActivityResult, so it lives as long as the
     * fragment. It allows a single pick and does not copy to the public gallery.
     */
    private val photoManager = EasyImage.Builder(BaseApplication.appContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setFolderName("Goal Pictures")
        .allowMultiple(false)
        .build()

    override fun setupViews() {
        etGoalName.setText(controller.goalName)
        characterLimits.setup(10, 64)
        characterLimits.setInput(controller.goalName)
        etGoalName.requestFocus()

        // Next starts enabled only if the existing name already passes characterLimits.
        btNext.isEnabled = characterLimits.isEnabled(controller.goalName)

        // An existing picture is shown by its URL. MediaType.NONE leaves the button empty.
        controller.goal.media.let { media ->
            if (media.mediaType != MediaType.NONE) {
                btCameraCapture.setPicture(
                    url = media.url
                )
            }
        }
    }

    override fun attachListeners() {
        btCameraCapture.setOnClickListener {
            debounce {
                showChoosePictureDialog()
            }
        }

        // Reporting the removal makes the activity record a cleared picture for the next save.
        btCameraCapture.onPictureRemoved = {
            controller.onImageCleared()
        }

        etGoalName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun beforeTextChanged(str: CharSequence?, start: Int, count: Int, after: Int) { }

            // setText fires this watcher again with the cleaned text, and that second pass updates
            // the counter and button. Each replace collapses only non-overlapping pairs, so "a
            // b" (three spaces) becomes "a  b" first and "a b" on the next pass. Repeated passes
            // shorten any run of spaces to one.
            override fun afterTextChanged(str: Editable?) = str.toString().let { str ->
                if (str.contains("\n") || str.contains("  ")) {
                    val newStr =
                        str
                            .replace("\n", "") // No use for new lines
                            .replace("  ", " ") // No use for duplicate spaces

                    val oldCursor = etGoalName.selectionStart
                    // The cursor moves back one place however many characters were removed,
                    // clamped to 0..newStr.length. For example, typing a second space after "a "
                    // gives "a  " with the cursor at 3, which becomes "a " with the cursor at 2.
                    val newCursor = (oldCursor-1).coerceIn(0, newStr.length)
                    etGoalName.setText(newStr)
                    etGoalName.setSelection(newCursor)
                    // The inner pass has set the counter and button from the cleaned text.
                    return@let
                }

                characterLimits.setInput(str)
                btNext.isEnabled = characterLimits.isEnabled(str)
            }
        })

        btNext.setOnClickListener {
            debounce {
                // Disabled before calling the controller so further taps cannot start another
                // save. It is not re-enabled, since the activity finishes either way.
                btNext.isEnabled = false
                controller.onNameSelected(
                    etGoalName.text.toString()
                )
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1011 is the request code used in startCaptureFlow. The cast throws if the URI extra is
        // missing, and toFile throws for any URI whose scheme is not file.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
            val image = (data?.extras?.get("androidx.camera.activity.IMAGE_URI") as Uri).toFile()

            btCameraCapture.setPicture(
                imageFile = image
            )

            controller.onImageSet(image)
        } else {
            // All other results, including a cancelled capture, go to EasyImage, which recognises
            // its own requests.
            handlePhotoPickerResult(requestCode, resultCode, data)
        }
    }

    private fun handlePhotoPickerResult(requestCode: Int, resultCode: Int, data: Intent?) =
        photoManager.handleActivityResult(
            requestCode,
            resultCode,
            data,
            requireActivity(),
            object : DefaultCallback() {
                // Only the first file is used, matching allowMultiple(false). Cancellation and
                // errors fall to DefaultCallback's handling.
                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    imageFiles.firstOrNull()?.let {
                        btCameraCapture.setPicture(
                            imageFile = it.file
                        )
                        controller.onImageSet(it.file)
                    }
                }
            }
        )

    /**
     * A denied camera permission leaves the current picture as it is.
     */
    fun showChoosePictureDialog() = choosePhotoUseCase.showPhotoDialog(
        activity = requireActivity(),
        fragmentManager = parentFragmentManager,
        onPermissionDenied = {},
        onTakePhoto = { startCaptureFlow() },
        onChooseFromGallery = { photoManager.openGallery(this) }
    )

    /**
     * Started from the fragment so the result comes back to this fragment's onActivityResult under
     * code 1011.
     */
    private fun startCaptureFlow() {
        startActivityForResult(
            Intent(requireContext(), PhotoActivity::class.java),
            1011
        )
    }
}
