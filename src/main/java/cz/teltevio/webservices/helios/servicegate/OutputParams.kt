/*
 * Maps a flat run of Datastore elements into a list. Because useWrapping is false, repeated
 * Datastore elements sit directly under the parent with no wrapping element. The list defaults to
 * null, not to an empty list.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import cz.teltevio.webservices.helios.data.Datastore

data class OutputParams(
    @field:JacksonXmlElementWrapper(useWrapping = false)
    @field:JacksonXmlProperty(localName = "Datastore")
    val datastores: List<Datastore>? = null
)
