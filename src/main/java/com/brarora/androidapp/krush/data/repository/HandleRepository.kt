/*
 * Binds the raw-value base repository to the "handles" node with String values.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.RawValueFirebaseRepository

class HandleRepository : RawValueFirebaseRepository<String>("handles")
