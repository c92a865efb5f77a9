/*
 * Wraps a NorisID so it serializes as a NorisID element.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty

data class RequestHeader(
    @JsonProperty("NorisID")
    val norisId: NorisID
)
