/*
 * Maps the DETAIL element of a RUNRESULT reply: errorMessage and LEVEL are read from attributes
 * and TEXT from a child element.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * With wrapping off, each RECORD child sits directly inside DETAIL and joins records; all fields
 * default to null.
 */
data class RunDetail(
    @JacksonXmlProperty(isAttribute = true, localName = "errorMessage")
    val errorMessage: String? = null,

    @JacksonXmlProperty(isAttribute = true, localName = "LEVEL")
    val level: String? = null,

    @JacksonXmlProperty(localName = "TEXT")
    val text: String? = null,

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "RECORD")
    val records: List<ResultRecord>? = null
)
