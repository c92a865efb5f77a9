package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * LogOff SOAP odpověď
 */
data class LogOffResponse(
    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "LogOffResult")
    val result: String?
)
