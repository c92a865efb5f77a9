// Stand-in for the Helios ServiceGate server used by the start command and the tests.
package cz.teltevio.stubs.helios

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import jcifs.ntlmssp.Type1Message
import jcifs.ntlmssp.Type2Message
import jcifs.ntlmssp.Type3Message
import jcifs.smb.NtlmPasswordAuthentication
import jcifs.util.Base64
import org.w3c.dom.Element
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.xml.parsers.DocumentBuilderFactory

/**
 * A small in-process HTTP server on a free loopback port that answers the SOAP calls the app makes
 * (GetInfo, LogOn, LogOff, ProcessXml), dispatching on the first element of the SOAP Body. Everything
 * it answers is computed from the request, the data file `helios-standin.properties` and the forms in
 * `forms/` (see [FormEngine]).
 *
 * [baseUrl] is served anonymously; [ntlmBaseUrl] answers only on a connection that passed the NTLM
 * handshake with the data file's domain account.
 */
class HeliosStandIn private constructor(private val data: Properties) {

    private class Session(val user: String, val profile: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val random = SecureRandom()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val forms = FormEngine(data)
    /** Authenticated connections (by client address and port) and the domain user of each. */
    private val ntlmConnections = ConcurrentHashMap<InetSocketAddress, String>()
    private val ntlmChallenges = ConcurrentHashMap<InetSocketAddress, ByteArray>()

    private val anonymousPath = data.getProperty("path.anonymous")
    private val ntlmPath = data.getProperty("path.ntlm")
    private val profiles = data.getProperty("profiles").split(",")
    private val languages = data.getProperty("languages").split(";")
        .map { it.substringBefore("=") to it.substringAfter("=") }

    /** Every answer (after the NTLM handshake) waits this long, e.g. to trip the client's read timeout. */
    @Volatile
    var delayMillis: Long = 0

    val baseUrl: String get() = urlFor(anonymousPath)
    val ntlmBaseUrl: String get() = urlFor(ntlmPath)

    /** Ends every session: their tokens no longer work (ProcessXml answers "ServerToClientData is null"). */
    fun expireSessions() = sessions.clear()

    /** The user of the open session with this token; null once LogOff has ended it (or it never was). */
    fun sessionUser(token: String): String? = sessions[token]?.user

    /** How many form instances are open: a first RUN opens one, form_closed ends it. */
    val openForms: Int get() = forms.openForms

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun urlFor(path: String) = "http://${server.address.address.hostAddress}:${server.address.port}$path"

    private fun start(): HeliosStandIn {
        server.executor = executor
        server.createContext("/") { exchange ->
            exchange.use {
                try {
                    handle(it)
                } catch (e: Exception) {
                    runCatching { send(it, 500, "text/xml; charset=utf-8", soapFault(e.toString())) }
                }
            }
        }
        server.start()
        return this
    }

    private fun handle(exchange: HttpExchange) {
        val request = exchange.requestBody.readBytes()
        val path = exchange.requestURI.path
        val basePath = listOf(anonymousPath, ntlmPath).firstOrNull { path.startsWith(it) }
        if (basePath == null || exchange.requestMethod != "POST") return send(exchange, 404, "text/plain", "Not found")
        if (basePath == ntlmPath && !ntlmConnections.containsKey(exchange.remoteAddress) && !ntlmHandshake(exchange)) return
        if (delayMillis > 0) Thread.sleep(delayMillis)

        val operation = try {
            soapOperation(request)
        } catch (e: Exception) {
            return send(exchange, 400, "text/plain", "Bad SOAP request: ${e.message}")
        }
        when (operation.localName) {
            "GetInfo" -> send(exchange, 200, "application/soap+xml; charset=utf-8",
                soap12Answer("GetInfo", getInfo(exchange, basePath, field(operation, "myCode"), field(operation, "myValue"))))
            "LogOn" -> send(exchange, 200, "text/xml; charset=utf-8", soap11Answer("LogOn", logOn(exchange, operation)))
            "ProcessXml" -> {
                val session = sessions[field(operation, "sessionToken")]
                val result = if (session == null) FormEngine.sessionExpired()
                    else forms.run(session.user, session.profile, field(operation, "inputXml"))
                send(exchange, 200, "text/xml; charset=utf-8", soap11Answer("ProcessXml", result))
            }
            "LogOff" -> {
                val ended = sessions.remove(field(operation, "sessionToken")) != null
                send(exchange, 200, "text/xml; charset=utf-8", soap11Answer("LogOff", if (ended) "OK" else "ERROR: Neplatná relace"))
            }
            else -> send(exchange, 500, "text/xml; charset=utf-8", soapFault("Unknown operation ${operation.localName}"))
        }
    }

    private fun getInfo(exchange: HttpExchange, basePath: String, myCode: String, myValue: String): String = when (myCode) {
        "GETREDIRECTINFO" -> "http://${exchange.requestHeaders.getFirst("Host")}$basePath${data.getProperty("redirect")}"
        "GETPROFILES" -> profiles.joinToString(
            Regex("delimiter=(\\S+)").find(myValue)?.groupValues?.get(1) ?: ","
        )
        "GETLANGUAGES" -> languages.joinToString("", "<languages>", "</languages>") { (code, name) ->
            "<language code=\"${esc(code)}\" name=\"${esc(name)}\"/>"
        }
        else -> "ERROR: Neznámý kód $myCode"
    }

    private fun logOn(exchange: HttpExchange, operation: Element): String {
        val profile = field(operation, "profile")
        val language = field(operation, "language")
        var user = field(operation, "username")
        if (profile !in profiles) return "ERROR: Neznámý profil $profile"
        if (languages.none { it.first == language }) return "ERROR: Neznámý jazyk $language"
        if (user.isEmpty()) {
            // No Helios user: the domain account of an NTLM-authenticated connection logs in.
            user = ntlmConnections[exchange.remoteAddress] ?: return "ERROR: Chybí uživatelské jméno"
        } else if (data.getProperty("user.$user") != field(operation, "password")) {
            return "ERROR: Neplatné uživatelské jméno nebo heslo"
        }
        val token = UUID.randomUUID().toString()
        sessions[token] = Session(user, profile)
        return token
    }

    /**
     * One step of the NTLM handshake on this connection: no or another Authorization -> 401 NTLM,
     * Type 1 -> 401 with a Type 2 carrying a fresh challenge, Type 3 -> true when it proves the data
     * file's domain account, else 401. Returns false when it has answered the request.
     */
    private fun ntlmHandshake(exchange: HttpExchange): Boolean {
        val connection = exchange.remoteAddress
        val message = exchange.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("NTLM ", ignoreCase = true) }
            ?.let { Base64.decode(it.substring(5).trim()) }
        when (message?.getOrNull(8)?.toInt()) {
            1 -> {
                val challenge = ByteArray(8).also { random.nextBytes(it) }
                ntlmChallenges[connection] = challenge
                val type2 = Type2Message(Type1Message(message), challenge, data.getProperty("ntlm.domain"))
                send(exchange, 401, "text/plain", "", "NTLM " + Base64.encode(type2.toByteArray()))
                return false
            }
            3 -> {
                val challenge = ntlmChallenges.remove(connection)
                if (challenge != null && ntlmValid(Type3Message(message), challenge)) {
                    ntlmConnections[connection] = data.getProperty("ntlm.user")
                    return true
                }
            }
        }
        send(exchange, 401, "text/plain", "Unauthorized", "NTLM")
        return false
    }

    /** Recomputes the client's LMv2 response from the known password. */
    private fun ntlmValid(type3: Type3Message, challenge: ByteArray): Boolean {
        val password = data.getProperty("ntlm.password")
        if (!type3.user.equals(data.getProperty("ntlm.user"), ignoreCase = true) ||
            !type3.domain.equals(data.getProperty("ntlm.domain"), ignoreCase = true)) return false
        val lm = type3.lmResponse
        return lm != null && lm.size == 24 && NtlmPasswordAuthentication.getLMv2Response(
            type3.domain, type3.user, password, challenge, lm.copyOfRange(16, 24)).contentEquals(lm)
    }

    private fun soapOperation(request: ByteArray): Element {
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        val envelope = factory.newDocumentBuilder().parse(ByteArrayInputStream(request)).documentElement
        val body = children(envelope).first { it.localName == "Body" }
        return children(body).first()
    }

    private fun send(exchange: HttpExchange, code: Int, contentType: String, body: String, authenticate: String? = null) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", contentType)
        if (authenticate != null) exchange.responseHeaders.add("WWW-Authenticate", authenticate)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        /** Starts a stand-in on a free loopback port; stop it with [stop]. */
        fun start(): HeliosStandIn {
            val data = Properties()
            HeliosStandIn::class.java.getResourceAsStream("/helios-standin/helios-standin.properties")!!
                .reader(Charsets.UTF_8).use { data.load(it) }
            return HeliosStandIn(data).start()
        }

        internal fun children(element: Element): List<Element> =
            (0 until element.childNodes.length).map { element.childNodes.item(it) }.filterIsInstance<Element>()

        /** The text of the child element with this local name, "" when absent. */
        internal fun field(element: Element, name: String): String =
            children(element).firstOrNull { it.localName == name }?.textContent ?: ""

        internal fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;")

        private fun soap11Answer(operation: String, result: String) =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body><${operation}Response xmlns=\"http://lcs.cz/webservices/\"><${operation}Result>${esc(result)}" +
                "</${operation}Result></${operation}Response></soap:Body></soap:Envelope>"

        private fun soap12Answer(operation: String, result: String) =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<soap:Body><${operation}Response xmlns=\"http://lcs.cz/webservices/\"><${operation}Result>${esc(result)}" +
                "</${operation}Result></${operation}Response></soap:Body></soap:Envelope>"

        private fun soapFault(message: String) =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>${esc(message)}</faultstring>" +
                "</soap:Fault></soap:Body></soap:Envelope>"
    }
}
