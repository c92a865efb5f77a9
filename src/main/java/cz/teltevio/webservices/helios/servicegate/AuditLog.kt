/*
 * Jackson XML model of an audit log. The id and state values come from attributes, and the entries
 * come from a nested entries element.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class AuditLog(
    @JacksonXmlProperty(isAttribute = true, localName = "id")
    val id: Int? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "state")
    val state: String? = null,

    @JacksonXmlProperty(localName = "entries")
    val entries: AuditLogEntriesWrapper? = null
)
