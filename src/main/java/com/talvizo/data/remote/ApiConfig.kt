package com.talvizo.data.remote

import java.util.Properties

/**
 * Back-end settings from secrets.properties, packaged at the root of the app's classpath:
 * API_BASE_URL (ending in "/"), API_KEY (sent as X-Api-Key when not blank) and API_DEBUG (true logs
 * request lines). Without the file or without a base URL the API is "non configurée": the
 * repositories answer with that message and make no call.
 */
object ApiConfig {
    private val secrets = Properties().apply {
        ApiConfig::class.java.getResourceAsStream("/secrets.properties")?.use { load(it) }
    }

    var baseUrl: String = secrets.getProperty("API_BASE_URL", "").trim()
        internal set

    var apiKey: String = secrets.getProperty("API_KEY", "").trim()
        internal set

    var isDebug: Boolean = secrets.getProperty("API_DEBUG", "false").trim().toBoolean()
        internal set

    fun isConfigured(): Boolean = baseUrl.isNotBlank()
}
