package com.brarora.androidapp.krush.data.repository.brisk

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Reads and writes plain values under <root>/<path> as Firebase hands them over (Long, String,
 * Boolean or HashMap), with no DTO mapping.
 */
open class RawValueFirebaseRepository<T>(path: String) {

    private val database = FirebaseDatabase.getInstance().getReference(path)

    /**
     * Fails with NoSuchElementException when nothing is stored at childPath; callers take that as
     * "free" or "empty".
     */
    @Suppress("UNCHECKED_CAST")
    fun getOnce(childPath: String): Single<T> = Single.create { emitter ->
        database.child(childPath).addListenerForSingleValueEvent(valueListener(emitter::tryOnError) {
            val value = it.value as T?
            if (value == null) emitter.tryOnError(NoSuchElementException("Nothing stored at $childPath")) else emitter.onSuccess(value)
        })
    }

    fun insert(key: String, value: T): Completable = fromTask { database.child(key).setValue(value) }
}
