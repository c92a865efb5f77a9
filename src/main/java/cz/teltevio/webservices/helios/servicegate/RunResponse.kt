/*
 * Maps the RUNRESULT reply: STATE, errorMessage, START and STOP arrive as attributes, while
 * detail, resulted records, output parameters and the audit log are child elements.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Each field is nullable with a null default, so an instance can be built with any of them left
 * out; START and STOP stay raw strings, not parsed times.
 */
@JacksonXmlRootElement(localName = "RUNRESULT")
data class RunResponse(
    @JacksonXmlProperty(isAttribute = true, localName = "STATE")
    val state: String? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "errorMessage")
    val errorMessage: String? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "START")
    val start: String? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "STOP")
    val stop: String? = null,

    @JacksonXmlProperty(localName = "DETAIL")
    val detail: RunDetail? = null,

    @JacksonXmlProperty(localName = "RESULTEDRECORDS")
    val resultedRecords: RecordListWrapper? = null,

    @JacksonXmlProperty(localName = "OUTPUTPARAMS")
    val outputParams: OutputParams? = null,

    @JacksonXmlProperty(localName = "auditlog")
    val auditLog: AuditLog? = null
)
