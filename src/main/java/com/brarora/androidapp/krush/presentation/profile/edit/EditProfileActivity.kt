/*
 * Lets the user edit their profile. On start it loads the current user into the form, and Save
 * sends the display name, bio and website to the view model. While the save runs, a lock overlay
 * and the canGoBack flag block input and back navigation until the request ends. A new picture
 * comes from an in-app camera activity, recognized by PHOTO_REQUEST_CODE, or from the gallery
 * through EasyImage. Either way the file goes through saveImageToLocal and the result is shown in
 * profilePicture, with subscriptions tied to the activity lifecycle.
 */
package com.brarora.androidapp.krush.presentation.profile.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.View
import androidx.camera.activity.PhotoActivity
import androidx.core.net.toFile
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.photo.ChoosePhotoUsecase
import com.brarora.androidapp.krush.util.brisk.tools.Alerts
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.hideKeyboard
import kotlinx.android.synthetic.main.activity_edit_profile.*
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class EditProfileActivity : KrushActivity(R.layout.activity_edit_profile) {
    lateinit var viewModel: EditProfileViewModel

    override fun setup() {
        viewModel = ViewModelProvider(this).get(EditProfileViewModel::class.java)
        // Save stays disabled until the current user has loaded and filled the form, so an
        // unfilled form cannot be submitted.
        btSave.isEnabled = false
    }

    override fun setupViews() {
        addSmallBounce(btSave)
    }

    override fun attachListeners() {
        // Setting a click listener makes the overlay clickable, so while it is visible it consumes
        // taps instead of passing them to the views beneath.
        lock.setOnClickListener { }

        profilePicture.setOnClickListener {
            debounce {
                showChoosePictureDialog()
            }
        }

        btSave.setOnClickListener {
            debounce {
                hideKeyboard()
                btSave.setLoading(true)
                lock.visibility = View.VISIBLE
                // While false, onBackPressed ignores the back button, so the screen cannot be left
                // mid-save.
                canGoBack = false
                viewModel.updateProfile(
                    formDisplayName.text,
                    formBio.text,
                    formWebsite.text
                ).doFinally {
                    btSave.setLoading(false)
                    lock.visibility = View.GONE
                    canGoBack = true
                }.subscribe(
                    {
                        finish()
                    },
                    {
                        // Shows the error's message, or an empty subtitle when the message is
                        // null.
                        Alerts.showErrorBanner(this, subTitle = it.message ?: "")
                    }
                ).disposeOnDestroy()
            }
        }
    }

    override fun attachObservers() {
        // The loading view appears when the subscription starts and is hidden only on success; on
        // error the activity finishes instead.
        viewModel.getCurrentUser().doOnSubscribe {
            loadingView.visibility = View.VISIBLE
        }.subscribe(
            {
                loadingView.visibility = View.GONE
                btSave.isEnabled = true
                profilePicture.setup(it.picture, it.handle)
                formDisplayName.setText(it.displayName)
                formBio.setText(it.bio)
                formWebsite.setText(it.website)
            },
            {
                // The banner is posted 100 ms later and targets BaseActivity.currentActivity
                // rather than this activity, since finish() follows immediately.
                Handler().postDelayed(
                    {
                        Alerts.showErrorBanner(BaseActivity.currentActivity)
                    },
                    100
                )
                finish()

            }
        ).disposeOnPause()
    }

    @Deprecated("Deprecated in Java, but too bad, we need it")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )

        // A successful camera result carries the captured image's Uri under this extras key,
        // converted to a File before saving.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val file = (data?.extras?.get("androidx.camera.activity.IMAGE_URI") as Uri).toFile()
            viewModel.saveImageToLocal(file).subscribe(
                {
                    profilePicture.setup(it)
                },
                {
                    Alerts.showErrorBanner(this)
                }
            ).disposeOnDestroy()

        } else {
            // Everything else, including a cancelled camera request, is handed to EasyImage, which
            // decides whether the result belongs to its gallery request.
            handlePhotoPickerResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (canGoBack)
            super.onBackPressed()
    }

    //region pictures
    private val choosePhotoUseCase = ChoosePhotoUsecase()
    /**
     * The request code lets onActivityResult tell this camera result apart from EasyImage's.
     */
    private fun startCaptureFlow() {
        startActivityForResult(
            Intent(this, PhotoActivity::class.java),
            PHOTO_REQUEST_CODE
        )
    }

    internal fun showChoosePictureDialog() {
        // Of the three callbacks, the first does nothing, the second starts the camera flow and
        // the third opens the gallery.
        choosePhotoUseCase.showPhotoDialog(
            this,
            supportFragmentManager,
            {},
            {startCaptureFlow()},
            {photoManager.openGallery(this)}
        )
    }

    /**
     * Picks a single image, keeps copies out of the public gallery and stores them under the
     * "Profile Pictures" folder.
     */
    private val photoManager = EasyImage.Builder(BaseApplication.appContext)
        .setCopyImagesToPublicGalleryFolder(false)
        .setFolderName(PicturesFolderName)
        .allowMultiple(false)
        .build()

    private fun handlePhotoPickerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        photoManager.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                // Only the first picked file is used; an empty array leaves the picture unchanged.
                imageFiles.firstOrNull()?.let {
                    viewModel.saveImageToLocal(it.file).subscribe(
                        {
                            profilePicture.setup(it)
                        },
                        {
                            Alerts.showErrorBanner(this@EditProfileActivity)
                        }
                    ).disposeOnDestroy()
                }
            }
        })
    }
    //endregion

    var canGoBack = true


    companion object {
        private const val PicturesFolderName = "Profile Pictures"
        private const val PHOTO_REQUEST_CODE = 1011
        /**
         * Returns a launch Intent rather than an activity, using the application context when the
         * caller passes none.
         */
        fun newInstance(context: Context = BaseApplication.appContext) = Intent(context, EditProfileActivity::class.java)
    }
}
