/*
 * Reads each value straight from the shared FirebaseRemoteConfig instance on every call and keeps
 * no state of its own.
 */
package com.brarora.androidapp.krush.util.brisk.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class DefaultRemoteConfigManager : RemoteConfigManager {

    override fun getString(key: String): String {
        // Turns each literal backslash-n pair in a stored value into a real line break.
        return FirebaseRemoteConfig.getInstance().getString(key).replace("\\n", "\n")
    }

    override fun getBoolean(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean(key)
    }

    override fun getInt(key: String): Int {
        // Values are stored as longs. toInt keeps only the low 32 bits, so values outside the Int
        // range wrap around.
        return FirebaseRemoteConfig.getInstance().getLong(key).toInt()
    }

    override fun getLong(key: String): Long {
        return FirebaseRemoteConfig.getInstance().getLong(key)
    }
}
