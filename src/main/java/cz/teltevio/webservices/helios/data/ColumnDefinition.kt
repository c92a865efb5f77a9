/*
 * Maps one column element of the table definition, taking its name and data type from XML
 * attributes.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class ColumnDefinition(
    @field:JacksonXmlProperty(isAttribute = true, localName = "Name") 
    val name: String,

    @field:JacksonXmlProperty(isAttribute = true, localName = "DataType") 
    val dataType: String? = "string"
)
