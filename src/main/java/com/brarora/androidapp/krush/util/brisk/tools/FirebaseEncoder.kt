package com.brarora.androidapp.krush.util.brisk.tools

/**
 * Turns any string into a valid Realtime Database key and back.
 */
interface FirebaseEncoder {
    fun encodeString(s: String): String
    fun decodeString(s: String): String
}
