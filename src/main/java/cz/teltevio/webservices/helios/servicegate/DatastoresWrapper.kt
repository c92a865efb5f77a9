package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import cz.teltevio.webservices.helios.data.Datastore

/**
 * Wrapper for a datastores list response.
 * Each unwrapped <Datastore> element becomes one item of the list.
 */
data class DatastoresWrapper(
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "Datastore")
    val datastores: List<Datastore>? = null
)
