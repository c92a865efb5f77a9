/*
 * Logs on to and off from a Helios service gate over SOAP. Each call creates a service for the
 * given base URL through ApiClient, wraps its arguments in a request envelope and sends it. Login
 * returns the result string, and it turns a missing result or an ERROR: prefix into
 * LoginException. Logout ignores every exception, so callers get no sign of failure.
 */
package cz.teltevio.webservices.helios.servicegate

import cz.teltevio.webservices.helios.data.handleHttpError
import cz.teltevio.webservices.network.ApiClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HeliosLoginRepository @Inject constructor(private val apiClient: ApiClient) {

    /**
     * Returns the LogOnResult string. Throws LoginException when the result is missing or reports
     * an error; an HTTP error status throws through handleHttpError.
     */
    suspend fun login(
        baseUrl: String,
        username: String,
        password: String?,
        profile: String,
        language: String
    ): String {
        val service = apiClient.createSoapService(baseUrl, HeliosServiceGateService::class.java)
        val request = LogOnRequestEnvelope(
            body = LogOnRequestBody(
                logOn = LogOnRequest(
                    profile,
                    username,
                    password,
                    language,
                    null
                )
            )
        )

        val response = service.logOn(request)

        if (response.isSuccessful) {
            val body = response.body()
            // A null at any level of the parsed body means there is no LogOnResult, and login
            // fails.
            val result = body?.body?.response?.result
                ?: throw LoginException("Invalid response structure: missing LogOnResult.")

            if (result.startsWith("ERROR:")) {
                // For example, "ERROR: Bad password" gives the message "Bad password".
                throw LoginException(result.substringAfter("ERROR:").trim())
            }

            return result
        } else {
            val errorBody = response.errorBody()?.string()
            // handleHttpError must always throw, because this branch returns no String.
            handleHttpError(response.code(), errorBody)
        }
    }

    suspend fun logout(baseUrl: String, sessionToken: String) {
        try {
            val service = apiClient.createSoapService(baseUrl, HeliosServiceGateService::class.java)
            val request = LogOffRequestEnvelope(
                body = LogOffRequestBody(
                    logOff = LogOffRequest(sessionToken = sessionToken)
                )
            )

            service.logOff(request)
        } catch (e: Exception) {
            // Failures during logout are ignored.
        }
    }
}
