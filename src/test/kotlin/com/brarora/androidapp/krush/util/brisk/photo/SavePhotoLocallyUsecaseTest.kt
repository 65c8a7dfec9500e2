/*
 * Writes a small landscape JPEG tagged with EXIF rotate 90, then checks that bitmapFromLocalFile
 * and SavePhotoLocallyUsecase both give it back upright, and that the saved file is a JPEG. Native
 * graphics mode lets the bitmaps be encoded and decoded for real.
 */
package com.brarora.androidapp.krush.util.brisk.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.util.bitmapFromLocalFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Photos are read for the upload checks and saved for a profile picture upright, as their EXIF orientation says. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavePhotoLocallyUsecaseTest {

    @Test
    fun aSidewaysCameraPhotoIsReadAndSavedUprightAsAJpeg() {
        val photo = File(Host.app.cacheDir, "camera.jpg")
        // Stored as 40 wide by 20 high.
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // EXIF rotate 90 says the upright picture is 20 wide by 40 high.
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()

        assertEquals(20 to 40, bitmapFromLocalFile(photo).let { it.width to it.height })
        // The use case emits the saved file's path.
        val saved = File(SavePhotoLocallyUsecase().invoke(photo).blockingGet())
        assertEquals(20 to 40, BitmapFactory.decodeFile(saved.path).let { it.width to it.height })
        // FF D8 is the JPEG start-of-image marker, so the saved file is a JPEG.
        assertEquals(listOf(0xFF, 0xD8), saved.readBytes().take(2).map { it.toInt() and 0xFF })
    }
}
