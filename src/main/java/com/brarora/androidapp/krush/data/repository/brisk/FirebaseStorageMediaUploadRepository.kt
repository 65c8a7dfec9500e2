/*
 * Both upload methods share one helper that runs the given put on the target reference and then
 * asks for the download URL; nothing starts until subscription, since the work sits inside
 * Single.create.
 */
package com.brarora.androidapp.krush.data.repository.brisk

import android.net.Uri
import com.brarora.androidapp.krush.domain.repository.brisk.MediaUploadRepository
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import io.reactivex.Single
import java.io.File

/**
 * Uploads to Firebase Storage under <folder>/<name> and emits the download URL, which is what
 * callers store and load images from.
 */
class FirebaseStorageMediaUploadRepository(private val folder: String) : MediaUploadRepository {

    override fun uploadFile(file: File, name: String): Single<String> = upload(name) { it.putFile(Uri.fromFile(file)) }

    override fun uploadBytes(bytes: ByteArray, name: String): Single<String> = upload(name) { it.putBytes(bytes) }

    /**
     * For example, folder "posts" and name "a.jpg" give the reference posts/a.jpg.
     */
    private fun upload(name: String, put: (StorageReference) -> Task<UploadTask.TaskSnapshot>): Single<String> =
        Single.create { emitter ->
            val reference = FirebaseStorage.getInstance().reference.child("$folder/$name")
            // onSuccessTask requests the URL only after the upload succeeds, so a failure in
            // either step reaches the one failure listener.
            put(reference)
                .onSuccessTask(directExecutor) { reference.downloadUrl }
                .addOnSuccessListener(directExecutor) { emitter.onSuccess(it.toString()) }
                .addOnFailureListener(directExecutor) { emitter.tryOnError(it) }
        }
}
