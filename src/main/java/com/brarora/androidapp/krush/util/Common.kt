/*
 * Decodes the file at its path and passes the bitmap through ExifUtil.rotateBitmap. It then passes
 * the result to downscaleToMaxAllowedDimension with maxSize, which is 1920 unless a value is
 * given.
 */
package com.brarora.androidapp.krush.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.brarora.androidapp.krush.util.brisk.tools.ExifUtil
import com.brarora.androidapp.krush.util.brisk.tools.downscaleToMaxAllowedDimension

import java.io.File

private const val DEFAULT_MAX_SIZE = 1920

fun bitmapFromLocalFile(file: File, maxSize: Int = DEFAULT_MAX_SIZE): Bitmap {
    val path = file.path
    val bitmap = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path))
    return downscaleToMaxAllowedDimension(bitmap, maxSize)
}
