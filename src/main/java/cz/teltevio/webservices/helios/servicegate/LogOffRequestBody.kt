/*
 * Wraps a LogOff request as SOAP Body content, the LogOff element in the webservices namespace.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class LogOffRequestBody(
    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "LogOff")
    val logOff: LogOffRequest
)
