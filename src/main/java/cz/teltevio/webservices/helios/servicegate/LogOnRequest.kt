/*
 * Holds the LogOn call's parameters, each an element in the lcs webservices namespace.
 */
package cz.teltevio.webservices.helios.servicegate

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

/**
 * Element names come from the annotations, e.g. username rather than userName; password and
 * options are nullable, and options defaults to null so callers may omit it.
 */
data class LogOnRequest(
    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "profile")
    val profile: String,

    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "username")
    val userName: String,

    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "password")
    val password: String?,

    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "language")
    val language: String,

    @field:JacksonXmlProperty(namespace = "http://lcs.cz/webservices/", localName = "options")
    val options: String? = null
)
