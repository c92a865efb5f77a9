/*
 * Maps the namespaced ProcessXmlResponse element inside the SOAP Body to a required
 * ProcessXmlResponse field.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ProcessXmlResponseBody(
    @field:JacksonXmlProperty(localName = "ProcessXmlResponse", namespace = "http://lcs.cz/webservices/")
    val response: ProcessXmlResponse
)
