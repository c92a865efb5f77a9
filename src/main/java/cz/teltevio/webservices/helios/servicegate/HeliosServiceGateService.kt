/*
 * Declares the Retrofit SOAP endpoints of ServiceGate: all three methods POST to the same
 * ServiceGate.asmx path and differ only in the SOAPAction header and in the envelope types used
 * for the request and reply.
 */
package cz.teltevio.webservices.helios.servicegate

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface HeliosServiceGateService {

    @POST("ServiceGate.asmx")
    @Headers(
        "Content-Type: text/xml; charset=utf-8",
        "SOAPAction: \"http://lcs.cz/webservices/ProcessXml\""
    )
    /**
     * Returns the raw Response so the caller checks the HTTP status itself.
     */
    suspend fun processXml(@Body request: ProcessXmlRequestEnvelope): Response<ProcessXmlResponseEnvelope>

    @POST("ServiceGate.asmx")
    @Headers(
        "Content-Type: text/xml; charset=utf-8",
        "SOAPAction: \"http://lcs.cz/webservices/LogOn\""
    )
    suspend fun logOn(@Body request: LogOnRequestEnvelope): Response<LogOnResponseEnvelope>

    @POST("ServiceGate.asmx")
    @Headers(
        "Content-Type: text/xml; charset=utf-8",
        "SOAPAction: \"http://lcs.cz/webservices/LogOff\""
    )
    suspend fun logOff(@Body request: LogOffRequestEnvelope): Response<LogOffResponseEnvelope>
}
