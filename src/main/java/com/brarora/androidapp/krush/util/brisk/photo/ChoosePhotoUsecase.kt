/*
 * Shows a bottom sheet with two options, take photo and choose from library, and routes each
 * choice to a caller callback. Taking a photo first requests the camera permission through Dexter,
 * calling onTakePhoto if it is granted and onPermissionDenied if it is refused. Choosing from the
 * library runs no permission check here.
 */
package com.brarora.androidapp.krush.util.brisk.photo

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.OptionButton
import com.brarora.androidapp.krush.presentation.brisk.OptionsBottomSheetProvider
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class ChoosePhotoUsecase {

  private val optionsBottomSheetProvider = OptionsBottomSheetProvider()

  fun showPhotoDialog(
    activity: Activity,
    fragmentManager: FragmentManager,
    onPermissionDenied: () -> Unit,
    onTakePhoto: () -> Unit,
    onChooseFromGallery: () -> Unit
  ) {
    val bottomSheet = optionsBottomSheetProvider.get("picker")
    val options = listOf(
      OptionButton(
        R.string.take_photo,
        R.drawable.ic_camera
      ) {
        // Looks up the sheet by the same "picker" tag and dismisses it before the permission
        // request starts.
        optionsBottomSheetProvider.get("picker").dismiss()
        Dexter.withActivity(activity)
          .withPermission(Manifest.permission.CAMERA)
          .withListener(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
              onTakePhoto.invoke()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
              onPermissionDenied.invoke()
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
              // Goes on to the permission request without showing any rationale.
              token?.continuePermissionRequest()
            }
          })
          .check()
      },
      OptionButton(
        R.string.choose_from_library,
        R.drawable.ic_gallery
      ) {
        optionsBottomSheetProvider.get("picker").dismiss()
        onChooseFromGallery()
      }
    )

    // The options and title must be set before the sheet is shown.
    bottomSheet.setupWith(options, R.string.choose_photo)
    bottomSheet.show(fragmentManager)
  }
}
