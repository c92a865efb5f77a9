/*
 * Builds the SOAP 1.2 envelope for a GetInfo call by combining a request header with the GetInfo
 * body.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.fasterxml.jackson.annotation.JsonRootName
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * Header must come before body in a SOAP envelope. The soap12-prefixed names rely on the
 * xmlns:soap12 attribute below, and the namespace declarations are written as plain attributes
 * with these literal names.
 */
@JsonPropertyOrder("header", "body")
@JsonRootName("soap12:Envelope")
data class GetInfoRequestEnvelope(
    @field:JacksonXmlProperty(isAttribute = true, localName = "xmlns:xsi")
    val xsiNs: String = "http://www.w3.org/2001/XMLSchema-instance",
    @field:JacksonXmlProperty(isAttribute = true, localName = "xmlns:xsd")
    val xsdNs: String = "http://www.w3.org/2001/XMLSchema",
    @field:JacksonXmlProperty(isAttribute = true, localName = "xmlns:soap12")
    val soapNs: String = "http://www.w3.org/2003/05/soap-envelope",
    @field:JsonProperty("soap12:Header") val header: RequestHeader,
    @field:JsonProperty("soap12:Body") val body: GetInfoRequestBody
)
