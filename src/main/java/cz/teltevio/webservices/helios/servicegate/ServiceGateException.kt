/*
 * An Exception subclass that carries only a message string, with no cause.
 */
package cz.teltevio.webservices.helios.servicegate

class ServiceGateException(message: String) : Exception(message)
