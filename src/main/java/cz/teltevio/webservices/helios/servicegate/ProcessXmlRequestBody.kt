/*
 * Places a ProcessXmlRequest under the namespaced ProcessXml element inside the SOAP Body of
 * ProcessXmlRequestEnvelope.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ProcessXmlRequestBody(
    @field:JacksonXmlProperty(localName = "ProcessXml", namespace = "http://lcs.cz/webservices/")
    val processXml: ProcessXmlRequest
)
