/*
 * Carries a list of RunSlave values through Jackson XML mapping.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * Entries map to unwrapped SLAVE elements that repeat directly under the parent.
 */
data class SlavesWrapper(
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "SLAVE")
    val slaves: List<RunSlave>
)
