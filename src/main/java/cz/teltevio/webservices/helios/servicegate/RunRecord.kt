/*
 * Describes one RECORD element of a RUN request, keyed by its CLASSID and SUBJECTID attributes.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * Both ids lack defaults and must be given, while SLAVES is optional.
 */
data class RunRecord(
    @JacksonXmlProperty(isAttribute = true, localName = "CLASSID")
    val classId: Int,

    @JacksonXmlProperty(isAttribute = true, localName = "SUBJECTID")
    val subjectId: Int,

    @JacksonXmlProperty(localName = "SLAVES")
    val slaves: SlavesWrapper? = null
)
