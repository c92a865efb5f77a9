/*
 * Forms the top of the ProcessXml reply tree: Jackson reads Envelope, then Body into
 * ProcessXmlResponseBody, then ProcessXmlResponse, whose result holds the output XML.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Uses the SOAP envelope namespace on both Envelope and Body, the same as the other envelope
 * classes.
 */
@JacksonXmlRootElement(localName = "Envelope", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
data class ProcessXmlResponseEnvelope(
    @field:JacksonXmlProperty(localName = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    val body: ProcessXmlResponseBody
)
