/*
 * Holds the ProcessXmlResult string, which is the output XML document. It is declared nullable, so
 * callers must handle a reply that has no result.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ProcessXmlResponse(
    @field:JacksonXmlProperty(localName = "ProcessXmlResult", namespace = "http://lcs.cz/webservices/")
    val result: String? // Výstupní XML dokument
)
