/*
 * Holds the SID and QID values that identify a request, written by Jackson as XML with an xmlns
 * attribute and empty-string defaults.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * Writes SID before QID in the output.
 */
@JsonPropertyOrder("SID", "QID")
data class NorisID(
    @JacksonXmlProperty(isAttribute = true, localName = "xmlns")
    val defaultNs: String = "http://lcs.cz/webservices/",
    @JsonProperty("SID")
    val sid: String = "",
    @JsonProperty("QID")
    val qid: String = ""
)
