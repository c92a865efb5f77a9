package cz.teltevio.webservices.helios.data

/**
 * The parsed data, with an optional warning carried alongside it.
 */
data class RepositoryResult<T> (
    val data: T,
    val warning: String? = null
)
