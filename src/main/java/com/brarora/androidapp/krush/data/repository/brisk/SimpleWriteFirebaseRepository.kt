package com.brarora.androidapp.krush.data.repository.brisk

import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase

/**
 * Writes single values at any path from the database root.
 */
class SimpleWriteFirebaseRepository {

    /**
     * Writes at once, not on subscription; a null value deletes the node.
     */
    fun write(path: String, value: Any?): Task<Void> = FirebaseDatabase.getInstance().getReference(path).setValue(value)
}
