/*
 * The root languages element, with its language elements listed directly and no wrapper element;
 * if there are none, the list defaults to empty.
 */
package cz.teltevio.webservices.helios.data

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonRootName
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper

@JsonRootName("languages")
data class Languages(
    @field:JsonProperty("language")
    @field:JacksonXmlElementWrapper(useWrapping = false)
    val languages: List<Language> = emptyList()
)
