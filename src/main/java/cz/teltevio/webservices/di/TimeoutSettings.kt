package cz.teltevio.webservices.di

/**
 * General network timeouts in seconds (pref_timeout_general).
 */
data class TimeoutSettings(
    val connectTimeoutSeconds: Long,
    val readTimeoutSeconds: Long,
    val writeTimeoutSeconds: Long
)
