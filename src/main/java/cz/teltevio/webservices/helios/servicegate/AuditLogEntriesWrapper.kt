/*
 * Maps entry elements that sit directly inside entries to a list, because useWrapping = false adds
 * no extra wrapper element.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class AuditLogEntriesWrapper(
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "entry")
    val entries: List<AuditLogEntry>? = null
)
