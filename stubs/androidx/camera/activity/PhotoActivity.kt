// Stand-in for the camera screen androidx.camera.activity.PhotoActivity (a device): it "takes" a small
// solid-colour photo and returns its file Uri under the extra the callers read.
package androidx.camera.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import java.io.File

class PhotoActivity : Activity() {

    /** The photo lands in filesDir, and the callers read it back through Uri.toFile(). */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photo = File(filesDir, "photo_${System.currentTimeMillis()}.jpg")
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent().putExtra("androidx.camera.activity.IMAGE_URI", Uri.fromFile(photo)))
        finish()
    }
}
