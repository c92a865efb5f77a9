/*
 * GetInfo call payload; defaultNs is written as the element's xmlns attribute, which sets the
 * default namespace for myCode and myValue.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class GetInfoRequest(
    @field:JacksonXmlProperty(isAttribute = true, localName = "xmlns")
    val defaultNs: String = "http://lcs.cz/webservices/",
    val myCode: String,
    val myValue: String? = ""
)
