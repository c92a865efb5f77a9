/*
 * One language entry read from its code and name XML attributes; the repository uses only code.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class Language(
    @field:JacksonXmlProperty(isAttribute = true)
    val code: String,
    @field:JacksonXmlProperty(isAttribute = true)
    val name: String
)
