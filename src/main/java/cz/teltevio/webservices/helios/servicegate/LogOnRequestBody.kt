/*
 * Places a LogOn request inside the SOAP Body as the LogOn element.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class LogOnRequestBody(
    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "LogOn")
    val logOn: LogOnRequest
)
