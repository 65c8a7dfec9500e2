// Stand-in for EasyImage 3.x (pl.aprilapps.easyphotopicker.EasyImage): gallery picking through the system
// picker intent, as the create / edit screens call it.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import java.io.File
import java.io.IOException

/**
 * Picked images are copied into cacheDir/<folderName>, so callers get plain files whatever the
 * picker hands back.
 */
class EasyImage private constructor(
    private val context: Context,
    private val folderName: String,
    private val allowMultiple: Boolean
) {

    class Builder(private val context: Context) {
        private var folderName = "EasyImage"
        private var allowMultiple = false

        /** Copies stay private whatever is asked: every caller passes false. */
        fun setCopyImagesToPublicGalleryFolder(@Suppress("UNUSED_PARAMETER") copy: Boolean) = this

        fun setFolderName(folderName: String) = apply { this.folderName = folderName }

        fun allowMultiple(allowMultiple: Boolean) = apply { this.allowMultiple = allowMultiple }

        fun build() = EasyImage(context.applicationContext, folderName, allowMultiple)
    }

    fun openGallery(activity: Activity) = activity.startActivityForResult(galleryIntent(), REQUEST_GALLERY)

    fun openGallery(fragment: Fragment) = fragment.startActivityForResult(galleryIntent(), REQUEST_GALLERY)

    private fun galleryIntent() = Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)

    /**
     * Results of other requests are left alone, so callers may pass every result through here.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?, activity: Activity, callback: DefaultCallback) {
        if (requestCode != REQUEST_GALLERY) return
        if (resultCode != Activity.RESULT_OK || resultIntent == null) {
            callback.onCanceled(MediaSource.GALLERY)
            return
        }
        val clip = resultIntent.clipData
        val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(resultIntent.data)
        try {
            val files = uris.map { MediaFile(it, copyToFolder(activity, it)) }
            callback.onMediaFilesPicked(files.toTypedArray(), MediaSource.GALLERY)
        } catch (e: IOException) {
            callback.onImagePickerError(e, MediaSource.GALLERY)
        }
    }

    private fun copyToFolder(activity: Activity, uri: Uri): File {
        val folder = File(context.cacheDir, folderName).apply { mkdirs() }
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.contentResolver.getType(uri)) ?: "jpg"
        val file = File.createTempFile("IMG_", ".$extension", folder)
        val input = activity.contentResolver.openInputStream(uri) ?: throw IOException("Cannot read $uri")
        input.use { from -> file.outputStream().use { from.copyTo(it) } }
        return file
    }

    private companion object {
        /** Fragments only carry request codes of up to 16 bits. */
        const val REQUEST_GALLERY = 7458
    }
}

/** The callers override only onMediaFilesPicked; cancel and error are quiet unless overridden. */
abstract class DefaultCallback {
    abstract fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)

    open fun onImagePickerError(error: Throwable, source: MediaSource) {}

    open fun onCanceled(source: MediaSource) {}
}

/** A picked image: where the picker found it, and the copy the app may read. */
class MediaFile(val uri: Uri, val file: File)

/** Where a picked image came from; this stand-in only picks from the gallery. */
enum class MediaSource { GALLERY }
