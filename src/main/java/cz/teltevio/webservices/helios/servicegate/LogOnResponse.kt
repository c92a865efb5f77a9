/*
 * Holds the LogOnResult text of the logon reply, read from the lcs.cz webservices namespace.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class LogOnResponse(
    @field:JacksonXmlProperty(localName = "LogOnResult", namespace = "http://lcs.cz/webservices/")
    val result: String
)
