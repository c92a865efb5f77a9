/*
 * Gathers a DataRows element's repeated DataRow children, which are not wrapped, into one list.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class DataRows(
    @field:JacksonXmlElementWrapper(useWrapping = false)
    @field:JacksonXmlProperty(localName = "DataRow")
    val rows: List<DataRow>? = null
)
