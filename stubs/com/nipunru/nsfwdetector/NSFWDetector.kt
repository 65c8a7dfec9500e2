// Stand-in for NSFWDetector (com.nipunru.nsfwdetector.NSFWDetector), whose ML model no served package has:
// every image scores 0, so nothing is held back as NSFW.
package com.nipunru.nsfwdetector

import android.graphics.Bitmap

object NSFWDetector {
    /** The callback gets whether the score passes the threshold, the score, and the image checked. */
    fun isNSFW(bitmap: Bitmap, confidence: Float = 0.7f, callback: (Boolean, Float, Bitmap) -> Unit) {
        val score = 0f
        callback(score > confidence, score, bitmap)
    }
}
