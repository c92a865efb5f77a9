/*
 * SOAP 1.1 Envelope root for a LogOff request.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Both root and Body names use the SOAP 1.1 envelope namespace.
 */
@JacksonXmlRootElement(namespace = "http://schemas.xmlsoap.org/soap/envelope/", localName = "Envelope")
data class LogOffRequestEnvelope(
    @field:JacksonXmlProperty(namespace = "http://schemas.xmlsoap.org/soap/envelope/", localName = "Body")
    val body: LogOffRequestBody
)
