/*
 * Collects a Columns element's Column children; with wrapping disabled, the repeated Column
 * elements sit directly inside Columns and fill this list.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ColumnsWrapper(
    @field:JacksonXmlElementWrapper(useWrapping = false)
    @field:JacksonXmlProperty(localName = "Column")
    val columns: List<ColumnDefinition>? = null
)
