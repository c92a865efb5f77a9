/*
 * Raised by the repository for malformed replies, ERROR: results and unparsable language XML.
 */
package cz.teltevio.webservices.helios.data

class HeliosApiException(message: String) : Exception(message)
