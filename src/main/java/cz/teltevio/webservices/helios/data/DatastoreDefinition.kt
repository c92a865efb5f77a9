/*
 * Wraps the Columns element of a Datastore definition.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class DatastoreDefinition(
    @field:JacksonXmlProperty(localName = "Columns") 
    val columnsWrapper: ColumnsWrapper? = null
) {
    /**
     * Empty when either the wrapper or its list is null; JsonIgnore keeps this view out of the
     * serialized XML.
     */
    @get:JsonIgnore
    val columns: List<ColumnDefinition>
        get() = columnsWrapper?.columns ?: emptyList()
}
