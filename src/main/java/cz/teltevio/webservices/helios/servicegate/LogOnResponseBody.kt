/*
 * Maps the namespaced LogOnResponse element inside the SOAP Body to a required LogOnResponse
 * field.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class LogOnResponseBody(
    @field:JacksonXmlProperty(localName = "LogOnResponse", namespace = "http://lcs.cz/webservices/")
    val response: LogOnResponse
)
