/*
 * Builds the RUN request document: attributes pick the function, class and folder and set filter
 * and audit-log options, while RECORD, FILTER and USERDATA children carry the records, filters and
 * user data.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Every field defaults to null, so callers set only what a call needs; with wrapping off, each
 * RunRecord and RunFilter becomes its own RECORD or FILTER element directly under RUN, with no
 * enclosing list element.
 */
@JacksonXmlRootElement(localName = "RUN")
data class RunRequest(
    @JacksonXmlProperty(isAttribute = true, localName = "FUNCTIONID")
    val functionId: Int? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "FUNCTIONNAME")
    val functionName: String? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "CLASSID")
    val classId: Int? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "FOLDERID")
    val folderId: Int? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "applyFilterToSlaves")
    val applyFilterToSlaves: Boolean? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "auditlogDetail")
    val auditlogDetail: String? = null,

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "RECORD")
    val records: List<RunRecord>? = null,

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "FILTER")
    val filters: List<RunFilter>? = null,

    @JacksonXmlProperty(localName = "USERDATA")
    val userData: UserData? = null
)
