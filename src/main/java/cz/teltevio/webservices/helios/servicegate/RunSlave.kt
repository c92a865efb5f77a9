/*
 * Holds one slave entry, identified by its ENTRYID XML attribute.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class RunSlave(
    @JacksonXmlProperty(isAttribute = true, localName = "ENTRYID")
    val entryId: Int
)
