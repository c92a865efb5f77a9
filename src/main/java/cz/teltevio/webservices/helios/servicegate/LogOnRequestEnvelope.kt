/*
 * Wraps a LogOnRequestBody in a SOAP 1.1 Envelope root element, so Jackson XML writes the logon
 * call as Envelope, then Body, then the body's content.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Both Envelope and Body must use the SOAP envelope namespace, or the receiving SOAP service will
 * not recognise the message.
 */
@JacksonXmlRootElement(localName = "Envelope", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
data class LogOnRequestEnvelope(
    @field:JacksonXmlProperty(localName = "Body", namespace = "http://schemas.xmlsoap.org/soap/envelope/")
    val body: LogOnRequestBody
)
