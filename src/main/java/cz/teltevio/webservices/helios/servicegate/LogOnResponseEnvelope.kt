/*
 * Forms the top of the logon reply tree: Jackson reads Envelope, then Body into LogOnResponseBody,
 * then LogOnResponse, whose result field carries the LogOnResult text.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "Envelope", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
data class LogOnResponseEnvelope(
    @field:JacksonXmlProperty(localName = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    val body: LogOnResponseBody
)
