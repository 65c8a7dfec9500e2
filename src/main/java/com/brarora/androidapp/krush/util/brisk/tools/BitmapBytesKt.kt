package com.brarora.androidapp.krush.util.brisk.tools

import android.graphics.Bitmap

/**
 * Function form of [Bitmap.toByteArray]. Its JVM signature equals the extension's, so it lives in
 * its own file.
 */
fun toByteArray(bitmap: Bitmap): ByteArray = bitmap.toByteArray()
