/*
 * Copies a photo file into the app's private "photos" directory as a JPEG with a random UUID name
 * and emits the saved absolute path through an RxJava Single. The decoded bitmap first passes
 * through ExifUtil.rotateBitmap and then downscaleToMaxAllowedDimension with 1024. It is then
 * compressed at quality 100.
 */
package com.brarora.androidapp.krush.util.brisk.photo

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.ExifUtil
import com.brarora.androidapp.krush.util.brisk.tools.downscaleToMaxAllowedDimension
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class SavePhotoLocallyUsecase {

  fun invoke(file: File): Single<String> {
    // The work runs on each subscription, on whatever thread the subscriber's scheduler provides.
    return Single.create { emitter ->
      val bitmap = ExifUtil.rotateBitmap(file.absolutePath, BitmapFactory.decodeFile(file.absolutePath))
      val resizedBitmap = downscaleToMaxAllowedDimension(bitmap, 1024)

      val cw = ContextWrapper(BaseApplication.appContext)
      // getDir creates the directory if it is missing, so the first save needs no setup.
      val directory = cw.getDir("photos", Context.MODE_PRIVATE)
      val saved = File(directory, "${UUID.randomUUID()}.jpg")

      var stream: FileOutputStream? = null
      try {
        stream = FileOutputStream(saved)
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
      } catch (e: Exception) {
        emitter.onError(e)
      } finally {
        if (stream != null) {
          try {
            stream.close()
          } catch (e: IOException) {
            emitter.onError(e)
          }
        }
      }
      emitter.onSuccess(saved.absolutePath)
    }
  }
}
