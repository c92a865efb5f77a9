/*
 * Carries the two ProcessXml arguments, the session token and the input XML document, both as
 * strings in the lcs.cz namespace. Jackson therefore writes the input XML as escaped text, not as
 * nested elements.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ProcessXmlRequest(
    @field:JacksonXmlProperty(localName = "sessionToken", namespace = "http://lcs.cz/webservices/")
    val sessionToken: String, // Autorizační token

    @field:JacksonXmlProperty(localName = "inputXml", namespace = "http://lcs.cz/webservices/")
    val inputXml: String // Vstupní XML dokument
)
