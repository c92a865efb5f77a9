package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * LogOff SOAP požadavek
 */
data class LogOffRequest(
    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "sessionToken")
    val sessionToken: String
)
