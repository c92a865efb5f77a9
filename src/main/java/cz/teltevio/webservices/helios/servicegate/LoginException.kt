/*
 * An exception that carries only a message, with no cause chained.
 */
package cz.teltevio.webservices.helios.servicegate

class LoginException(message: String) : Exception(message)
