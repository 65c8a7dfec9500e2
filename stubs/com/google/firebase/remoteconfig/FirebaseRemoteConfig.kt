// Stand-in for Firebase Remote Config: the server's values are remote_config.properties beside this file (a class-path resource).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    /** Loaded on first use, so values read before fetchAndActivate are the same ones. */
    private val values: Properties by lazy {
        Properties().apply {
            val stream = checkNotNull(FirebaseRemoteConfig::class.java.getResourceAsStream("remote_config.properties")) {
                "com/google/firebase/remoteconfig/remote_config.properties is not on the class path"
            }
            stream.use { load(it) }
        }
    }

    /** The file is local, so there is no fetch interval to keep. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(values.isNotEmpty())

    /** Unknown keys give "", false, 0 like the real one's static defaults. */
    fun getString(key: String): String = values.getProperty(key, "")

    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    fun getDouble(key: String): Double = getString(key).toDoubleOrNull() ?: 0.0

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
