package cz.teltevio.webservices.helios.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * GetInfo is a SOAP 1.2 call, so the content type is application/soap+xml rather than text/xml.
 * Internal because its response envelope is internal.
 */
internal interface HeliosDataService {

    @POST("GetInfo.asmx")
    @Headers("Content-Type: application/soap+xml; charset=utf-8")
    suspend fun getInfo(@Body request: GetInfoRequestEnvelope): Response<GetInfoResponseEnvelope>
}
