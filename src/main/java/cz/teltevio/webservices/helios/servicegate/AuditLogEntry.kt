/*
 * One audit log entry. Its id, when, severity and level come from XML attributes, and its text
 * comes from a child element. All values stay nullable, and when stays an unparsed string.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class AuditLogEntry(
    @JacksonXmlProperty(isAttribute = true, localName = "id")
    val id: Int? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "when")
    val whenStr: String? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "severity")
    val severity: String? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "level")
    val level: String? = null,

    @JacksonXmlProperty(localName = "text")
    val text: String? = null
)
