/*
 * The top-level response Envelope: Header may be absent and is accepted as any content, while Body
 * carries the GetInfo result.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "Envelope")
internal data class GetInfoResponseEnvelope(
    @JsonProperty("Header")
    val header: Any? = null,
    @JsonProperty("Body")
    val body: GetInfoResponseBody
)
