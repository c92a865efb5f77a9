/*
 * Binds an optional Datastores XML element, which defaults to null when not given.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

data class UserData(
    @JacksonXmlProperty(localName = "Datastores")
    val datastores: DatastoresWrapper? = null
)
