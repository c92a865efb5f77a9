/*
 * Maps the SOAP Body element to the GetInfoResponse child it contains, for Jackson.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName

@JsonRootName("Body")
internal data class GetInfoResponseBody(
    @JsonProperty("GetInfoResponse")
    val response: GetInfoResponse
)
