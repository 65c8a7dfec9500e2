package com.brarora.androidapp.krush.util.brisk.tools

/**
 * Property form of [getKsuid]: a fresh id on every read. Its JVM getter is getKsuid(), so it
 * lives in its own file.
 */
val ksuid: String
    get() = getKsuid()
