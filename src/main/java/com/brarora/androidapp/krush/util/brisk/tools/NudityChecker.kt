/*
 * Wraps the callback-based NSFWDetector check of a bitmap in an RxJava Single that emits whether
 * the image was flagged at the given confidence threshold.
 */
package com.brarora.androidapp.krush.util.brisk.tools

import android.graphics.Bitmap
import com.nipunru.nsfwdetector.NSFWDetector
import io.reactivex.Single

class NudityChecker(private val confidenceThreshold: Float = 0.7f) {

  fun eval(bitmap: Bitmap): Single<Boolean> {
    return Single.create {
      NSFWDetector.isNSFW(bitmap, confidence = confidenceThreshold) { nsfw, _, _ ->
        it.onSuccess(nsfw)
      }
    }
  }

}
