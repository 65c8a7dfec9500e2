package com.brarora.androidapp.krush.util.brisk.remoteconfig

/**
 * Remote Config Manager
 *
 * Reads Firebase remote configs
 *
 */
interface RemoteConfigManager {

    fun getString(key: String): String
    fun getBoolean(key: String): Boolean
    fun getInt(key: String): Int
    fun getLong(key: String): Long

    companion object {

        /**
         * Runs block with the flag from the Firebase-backed manager and returns its result.
         */
        inline fun <T> ABTest(key: String, block: (isTest: Boolean) -> T): T {
            return block.invoke(default.getBoolean(key))
        }

        fun ABTest(key: String) = default.getBoolean(key)

        /**
         * Builds a new instance on every read, which holds no state of its own.
         */
        val default: RemoteConfigManager get() = DefaultRemoteConfigManager()
    }
}
