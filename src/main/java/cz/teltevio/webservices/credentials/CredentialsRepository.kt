package cz.teltevio.webservices.credentials

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the domain credentials for NTLM. Screens set them on the main thread and the authenticator
 * reads them on OkHttp threads, so the triple is swapped as one immutable value.
 */
@Singleton
class CredentialsRepository @Inject constructor() {

    data class Credentials(val domain: String, val username: String, val password: String)

    @Volatile
    private var credentials: Credentials? = null

    fun setCredentials(domain: String, username: String, password: String) {
        credentials = Credentials(domain, username, password)
    }

    fun clearCredentials() {
        credentials = null
    }

    /**
     * Null when no credentials are set.
     */
    fun getCredentials(): Credentials? = credentials
}
