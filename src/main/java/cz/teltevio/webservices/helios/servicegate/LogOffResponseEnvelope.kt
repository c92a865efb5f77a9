/*
 * Envelope type that a LogOff reply is read into.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Binds the Body element in the SOAP 1.1 envelope namespace to the LogOff response body.
 */
@JacksonXmlRootElement(namespace = "http://schemas.xmlsoap.org/soap/envelope/", localName = "Envelope")
data class LogOffResponseEnvelope(
    @field:JacksonXmlProperty(namespace = "http://schemas.xmlsoap.org/soap/envelope/", localName = "Body")
    val body: LogOffResponseBody
)
