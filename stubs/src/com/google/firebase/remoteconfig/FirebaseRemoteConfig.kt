// Stand-in for Firebase Remote Config (firebase-config is not served). It fetches the key -> value
// map from the local content server (Java system property `remote.config.url`, default
// http://127.0.0.1:8765/remote-config), keeps the fetched values apart until activate(), and
// answers the getters from the activated values, else the defaults. Its Tasks are those of the
// served play-services-tasks.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class FirebaseRemoteConfig private constructor() {

    private val lock = Any()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var defaults: Map<String, String> = emptyMap()
    /**
     * Fetched and activated values are kept in memory only; the real ones persist on disk.
     */
    private var fetched: Map<String, String>? = null
    private var fetchedAtMs = 0L
    private var activated: Map<String, String> = emptyMap()

    fun setDefaults(defaults: Map<String, Any>) {
        synchronized(lock) {
            this.defaults = defaults.mapValues { it.value.toString() }
        }
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        synchronized(lock) {
            this.settings = settings
        }
        return Tasks.forResult(null)
    }

    /**
     * Values fetched less than [minimumFetchIntervalInSeconds] ago are kept and the server is not
     * asked again; otherwise the server's values replace the fetched (not the activated) ones.
     */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        val source = TaskCompletionSource<Void>()
        executor.execute {
            try {
                val timeoutMs: Int
                synchronized(lock) {
                    val ageMs = System.currentTimeMillis() - fetchedAtMs
                    if (fetched != null && ageMs < minimumFetchIntervalInSeconds * 1000) {
                        source.setResult(null)
                        return@execute
                    }
                    timeoutMs = (settings.fetchTimeoutInSeconds * 1000).toInt()
                }
                val values = readServerValues(timeoutMs)
                synchronized(lock) {
                    fetched = values
                    fetchedAtMs = System.currentTimeMillis()
                }
                source.setResult(null)
            } catch (e: Exception) {
                // Fails with the raw exception, not the FirebaseRemoteConfigException the real
                // fetch gives.
                source.setException(e)
            }
        }
        return source.task
    }

    /**
     * Answers true when fetched values not yet activated became the active ones.
     */
    fun activate(): Task<Boolean> {
        synchronized(lock) {
            val pending = fetched
            if (pending == null || pending === activated) {
                return Tasks.forResult(false)
            }
            activated = pending
            return Tasks.forResult(true)
        }
    }

    fun getString(key: String): String = getValue(key) ?: ""

    fun getBoolean(key: String): Boolean = getValue(key)?.lowercase() in TRUE_VALUES

    fun getLong(key: String): Long = getValue(key)?.trim()?.toLongOrNull() ?: 0L

    private fun getValue(key: String): String? = synchronized(lock) { activated[key] ?: defaults[key] }

    private fun readServerValues(timeoutMs: Int): Map<String, String> {
        val url = System.getProperty(URL_PROPERTY, DEFAULT_URL)!!
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            if (connection.responseCode !in 200..299) {
                throw IOException("Remote config fetch failed: HTTP ${connection.responseCode}")
            }
            val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            return JsonParser().parse(body).asJsonObject.entrySet().associate { (key, value) ->
                key to if (value.isJsonPrimitive) value.asString else value.toString()
            }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val URL_PROPERTY = "remote.config.url"
        const val DEFAULT_URL = "http://127.0.0.1:8765/remote-config"
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val executor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "remote-config-fetch").apply { isDaemon = true }
        }
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
