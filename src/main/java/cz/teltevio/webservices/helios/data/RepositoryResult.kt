package cz.teltevio.webservices.helios.data

/**
 * Data may be null, with an optional warning carried alongside it.
 */
data class RepositoryResult<T> (
    val data: T?,
    val warning: String? = null
)
