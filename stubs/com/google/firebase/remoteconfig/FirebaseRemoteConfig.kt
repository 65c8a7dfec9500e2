// Stand-in for Firebase Remote Config: the server's values are remote_config.properties beside this file (a class-path resource),
// or the file the system property "remoteconfig.server" names.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    /** Loaded on first use, so values read before fetchAndActivate are the same ones. */
    private var values: Properties? = null

    /**
     * The server's values: the file named by the system property "remoteconfig.server" when it is set
     * (a server whose values changed), else remote_config.properties.
     */
    private fun load() = Properties().apply {
        val stream = System.getProperty("remoteconfig.server")?.let { java.io.File(it).inputStream() }
            ?: checkNotNull(FirebaseRemoteConfig::class.java.getResourceAsStream("remote_config.properties")) {
                "com/google/firebase/remoteconfig/remote_config.properties is not on the class path"
            }
        stream.use { load(it) }
    }.also { values = it }

    /** The file is local, so there is no fetch interval to keep. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(load().isNotEmpty())

    /** Unknown keys give "", false, 0 like the real one's static defaults. */
    fun getString(key: String): String = (values ?: load()).getProperty(key, "")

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
