package cz.teltevio.webservices.helios.data

/**
 * Turns a non-2xx HTTP status into an exception; it never returns. The message names the code and
 * the body, e.g. "HTTP 401: Unauthorized".
 */
fun handleHttpError(code: Int, errorBody: String?): Nothing {
    throw HeliosApiException(if (errorBody.isNullOrBlank()) "HTTP $code" else "HTTP $code: $errorBody")
}
