/*
 * Root of a Datastore XML document, holding the table name attribute, the column definition and
 * the data rows.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "Datastore")
data class Datastore (
    @field:JacksonXmlProperty(isAttribute = true, localName = "TableName") 
    val tableName: String? = null,
    @field:JacksonXmlProperty(localName = "Definition") 
    val definition: DatastoreDefinition? = null,
    @field:JacksonXmlProperty(localName = "DataRows") 
    val dataRows: DataRows? = null
) {
    /**
     * Returns the rows, or an empty list when DataRows or its list is null; JsonIgnore keeps this
     * derived view out of the serialized XML.
     */
    @get:JsonIgnore
    val rows: List<DataRow>
        get() = dataRows?.rows ?: emptyList()
}
