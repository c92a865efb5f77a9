/*
 * Runs ServiceGate functions over SOAP: runFunction serializes a RunRequest with xmlMapper, then
 * processXml puts that text and the session token into a ProcessXml envelope and posts it. The
 * returned result string is then read back into a RunResponse. processXml throws on an HTTP
 * failure, on a missing ProcessXmlResult and on a result prefixed with ERROR:, so any string it
 * returns is a real payload. The singleton shares one lazily built mapper across all calls.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import cz.teltevio.webservices.helios.data.handleHttpError
import cz.teltevio.webservices.network.ApiClient
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Repository pro práci s ServiceGate SOAP API
 */
@Singleton
class HeliosServiceGateRepository @Inject constructor(
    private val apiClient: ApiClient
) {

    /**
     * XmlMapper pro serializaci/deserializaci
     */
    val xmlMapper: XmlMapper by lazy {
        // Built on first access; lazy's default synchronized mode gives every caller the same
        // instance.
        XmlMapper().apply {
            registerKotlinModule()
            // Unknown elements in a response are skipped instead of failing deserialization.
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            // No XML declaration is written, so a serialized request starts at its root element.
            configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, false)
            // Null properties are left out rather than written as empty elements.
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
            enable(SerializationFeature.INDENT_OUTPUT)
        }
    }

    /**
     * Spustí RUN funkci přímo přes ProcessXml
     */
    suspend fun runFunction(
        baseUrl: String,
        sessionToken: String,
        request: RunRequest
    ): RunResponse {
        // 1. Serializace požadavku
        val serializedRequest = serializeRequest(request)

        // 2. Volání ProcessXml
        val responseXml = processXml(baseUrl, sessionToken, serializedRequest)

        // 3. Deserializace odpovědi
        return deserializeResponse(responseXml)
    }

    /**
     * ProcessXml - hlavní komunikační metoda se ServiceGate
     */
    suspend fun processXml(
        baseUrl: String,
        sessionToken: String,
        xmlData: String
    ): String {

        val service = apiClient.createSoapService(baseUrl, HeliosServiceGateService::class.java)

        val envelope = ProcessXmlRequestEnvelope(
            body = ProcessXmlRequestBody(
                processXml = ProcessXmlRequest(
                    sessionToken = sessionToken,
                    inputXml = xmlData
                )
            )
        )

        val response = service.processXml(envelope)

        if (response.isSuccessful) {
            val responseBody = response.body()
            // Any missing level of Envelope, Body, response or result yields null here.
            val result = responseBody?.body?.response?.result

            if (result == null) {
                throw ServiceGateException("Invalid response structure: missing ProcessXmlResult.")
            }

            // The check is case-sensitive and only at the start, e.g. "ERROR:  session expired"
            // throws ServiceGateException("session expired").
            if (result.startsWith("ERROR:")) {
                val errorMessage = result.substringAfter("ERROR:").trim()
                throw ServiceGateException(errorMessage)
            }

            return result
        } else {
            val errorBody = response.errorBody()?.string()
            // handleHttpError cannot return normally here, since this branch yields no String; it
            // gets the status code and the error body text, which may be null.
            handleHttpError(response.code(), errorBody)
        }
    }

    /**
     * Serializace RUN požadavku do XML
     */
    fun serializeRequest(request: RunRequest): String {
        return xmlMapper.writeValueAsString(request)
    }

    /**
     * Deserializace XML odpovědi do RunResponse objektu
     */
    fun deserializeResponse(xml: String): RunResponse {
        return xmlMapper.readValue(xml, RunResponse::class.java)
    }
}
