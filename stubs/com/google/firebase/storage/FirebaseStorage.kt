// Stand-in for Firebase Cloud Storage: uploads are files under the app's filesDir/firebase-storage.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FirebaseStorage private constructor() {

    val reference: StorageReference
        get() = StorageReference(emptyList())

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(private val segments: List<String>) {

    /** "/" followed by the segments, as the real one reports it. */
    val path: String
        get() = "/" + segments.joinToString("/")

    val name: String
        get() = segments.lastOrNull() ?: ""

    private val file: File
        get() = File(File(FirebaseApp.context().filesDir, "firebase-storage"), segments.joinToString("/"))

    fun child(pathString: String) = StorageReference(segments + pathString.split('/').filter { it.isNotEmpty() })

    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> = upload { file.writeBytes(bytes) }

    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = upload {
        val input = FirebaseApp.context().contentResolver.openInputStream(uri) ?: throw FileNotFoundException("$uri")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
    }

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location $path"))

    /**
     * The write happens right away on the calling thread, unlike the real upload, which runs in
     * the background.
     */
    private fun upload(write: () -> Unit): Task<UploadTask.TaskSnapshot> = try {
        file.parentFile?.mkdirs()
        write()
        Tasks.forResult(UploadTask.TaskSnapshot(this))
    } catch (e: IOException) {
        Tasks.forException(e)
    }
}

/** Only a holder here: putBytes / putFile return a Task<UploadTask.TaskSnapshot> that is already complete. */
class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val storage: StorageReference)
}
