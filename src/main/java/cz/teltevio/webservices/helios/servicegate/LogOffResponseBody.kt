package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * LogOff SOAP response modely
 */
data class LogOffResponseBody(
    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "LogOffResponse")
    val response: LogOffResponse
)
