package com.brarora.androidapp.krush.util.brisk.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.net.URL

/**
 * Encodes the bitmap as JPEG (quality 90) for upload; photos have no transparency to keep.
 */
fun Bitmap.toByteArray(): ByteArray =
    ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

/**
 * Scales the bitmap down, keeping its aspect ratio, so its longer side is at most [maxSize]. A
 * bitmap already within the limit is returned as it is.
 */
fun downscaleToMaxAllowedDimension(bitmap: Bitmap, maxSize: Int): Bitmap {
    val longerSide = maxOf(bitmap.width, bitmap.height)
    if (longerSide <= maxSize) return bitmap
    val scale = maxSize.toFloat() / longerSide
    return Bitmap.createScaledBitmap(
        bitmap,
        (bitmap.width * scale).toInt().coerceAtLeast(1),
        (bitmap.height * scale).toInt().coerceAtLeast(1),
        true
    )
}

/**
 * Downloads and decodes the image at [src] on the calling thread (callers run off the main
 * thread). Any URL scheme that java.net.URL opens works (http(s), file). Null when it cannot be
 * read or decoded.
 */
fun getBitmapFromURL(src: String): Bitmap? = try {
    URL(src).openStream().use { BitmapFactory.decodeStream(it) }
} catch (e: Exception) {
    null
}
