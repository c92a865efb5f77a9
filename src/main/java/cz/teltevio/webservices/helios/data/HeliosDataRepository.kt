/*
 * Sends GetInfo requests with different codes to a server and turns the text result into typed
 * data. Each public call goes through processCall. processCall calls callGetInfo, which builds the
 * envelope, sends it through a SOAP service from ApiClient and checks the reply. processCall then
 * splits off a leading WARNING: line and passes the rest to a parser chosen by the caller. Results
 * come back as RepositoryResult, pairing the data with the optional warning.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import cz.teltevio.webservices.network.ApiClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HeliosDataRepository @Inject constructor(
    private val apiClient: ApiClient
) {

    /**
     * Built on first use and shared by later calls, though only the languages payload uses it;
     * unknown XML properties are ignored, so extra server fields don't fail parsing.
     */
    private val innerXmlMapper: XmlMapper by lazy {
        XmlMapper().apply {
            registerKotlinModule()
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }
    }

    /**
     * Resolves the redirect target and normalizes the result.
     * - If the server returned an empty value, returns normalized [baseUrl].
     */
    suspend fun getActiveServer(baseUrl: String): RepositoryResult<String> {
        val result = getRedirectInfo(baseUrl)
        val selected = result.data.ifEmpty { baseUrl }
        return RepositoryResult(normalizeUrl(selected), result.warning)
    }

    suspend fun getLanguages(baseUrl: String): RepositoryResult<List<String>> {
        return processCall(baseUrl, "GETLANGUAGES") { xmlPayload ->
            if (xmlPayload.isBlank()) return@processCall emptyList()
            try {
                val languages = innerXmlMapper.readValue(xmlPayload, Languages::class.java)
                languages.languages.map { it.code }
            } catch (e: Exception) {
                throw HeliosApiException("Failed to parse languages XML: ${e.message}")
            }
        }
    }

    suspend fun getProfiles(
        baseUrl: String,
        delimiter: String? = null,
        config: String? = null
    ): RepositoryResult<List<String>> {
        // Options are joined with a space, e.g. delimiter ";" and config "x" give "delimiter=;
        // config=x"; with neither set, myValue is null and callGetInfo sends "".
        val myValue = buildList {
            if (delimiter != null) add("delimiter=$delimiter")
            if (config != null) add("config=$config")
        }.takeIf { it.isNotEmpty() }?.joinToString(" ")

        return processCall(baseUrl, "GETPROFILES", myValue) { data ->
            val actualDelimiter = when (delimiter) {
                // A missing or single-space delimiter falls back to comma, so "a,b" becomes [a,
                // b]; an empty payload gives an empty list rather than [""].
                null, " " -> ","
                else -> delimiter
            }
            if (data.isEmpty()) emptyList() else data.split(actualDelimiter)
        }
    }

    suspend fun getRedirectInfo(baseUrl: String): RepositoryResult<String> {
        return processCall(baseUrl, "GETREDIRECTINFO") { it }
    }

    suspend fun getProfiles(baseUrl: String): RepositoryResult<List<String>> {
        return getProfiles(baseUrl, null, null)
    }

    private suspend fun callGetInfo(baseUrl: String, myCode: String, myValue: String?): String {
        // A service is created on every call, so each call can target a different baseUrl.
        val dataService = apiClient.createSoapService(baseUrl, HeliosDataService::class.java)

        val request = GetInfoRequestEnvelope(
            header = RequestHeader(NorisID(sid = "", qid = "")),
            body = GetInfoRequestBody(
                GetInfoRequest(
                    myCode = myCode,
                    myValue = myValue ?: ""
                )
            )
        )

        val response = dataService.getInfo(request)

        return if (response.isSuccessful) {
            val responseBody = response.body()?.body?.response?.result
            if (responseBody == null) {
                // If the structure is invalid, try to include the raw error body in the error message
                val rawBody = response.errorBody()?.string() ?: "No response body"
                throw HeliosApiException("Invalid response structure. Raw error: $rawBody")
            }

            // If the API returns a string starting with ERROR:, we treat it as our business logic error
            if (responseBody.startsWith("ERROR:")) {
                throw HeliosApiException(responseBody)
            }

            responseBody
        } else {
            val errorBody = response.errorBody()?.string()
            // Non-2xx statuses are handed to handleHttpError with the status code and the error
            // body text.
            handleHttpError(response.code(), errorBody)
        }
    }

    private suspend fun <T> processCall(
        baseUrl: String,
        myCode: String,
        myValue: String? = null,
        dataParser: (String) -> T
    ): RepositoryResult<T> {
        val rawResponse = callGetInfo(baseUrl, myCode, myValue)
        // A leading "WARNING:" line is split off as the warning; the remaining lines are the payload
        val (effectivePayload, warning) = if (rawResponse.startsWith("WARNING:")) {
            val lines = rawResponse.lines()
            // E.g. "WARNING: old\nen\ncs" gives warning "WARNING: old" with its prefix kept, and
            // payload "en\ncs".
            lines.drop(1).joinToString("\n") to lines.firstOrNull()
        } else {
            rawResponse to null
        }
        return RepositoryResult(dataParser(effectivePayload), warning)
    }

    private fun normalizeUrl(url: String): String {
        val trimmed = url.trim()
        return if (trimmed.isNotEmpty() && !trimmed.endsWith("/")) "$trimmed/" else trimmed
    }
}
