/*
 * Holds one filter reference, written as the FILTERID XML attribute.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class RunFilter(
    @JacksonXmlProperty(isAttribute = true, localName = "FILTERID")
    val filterId: Int
)
