/*
 * Uploads a file or raw bytes under a name, yielding one string or an error.
 */
package com.brarora.androidapp.krush.domain.repository.brisk

import io.reactivex.Single

import java.io.File

interface MediaUploadRepository {
    fun uploadFile(file: File, name: String): Single<String>
    fun uploadBytes(bytes: ByteArray, name: String): Single<String>
}
