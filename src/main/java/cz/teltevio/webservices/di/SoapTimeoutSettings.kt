package cz.teltevio.webservices.di

/**
 * Read and write timeouts in seconds for SOAP calls (pref_timeout_soap).
 */
data class SoapTimeoutSettings(
    val readTimeoutSeconds: Long,
    val writeTimeoutSeconds: Long
)
