package cz.teltevio.webservices.auth

import cz.teltevio.webservices.credentials.CredentialsRepository
import jcifs.ntlmssp.Type1Message
import jcifs.ntlmssp.Type2Message
import jcifs.ntlmssp.Type3Message
import jcifs.util.Base64
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import javax.inject.Inject

/**
 * Answers a 401 "WWW-Authenticate: NTLM" with the NTLM handshake on the same connection: Type 1,
 * then Type 3 computed from the server's Type 2. Gives up (returns null) without credentials and
 * once the server has rejected a Type 3.
 */
class NtlmAuthenticator @Inject constructor(
    private val credentialsRepository: CredentialsRepository
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val credentials = credentialsRepository.getCredentials() ?: return null
        val challenge = response.headers("WWW-Authenticate")
            .firstOrNull { it.startsWith("NTLM", ignoreCase = true) } ?: return null
        // Which message the rejected request carried tells the step of the handshake.
        val sentType = response.request.header("Authorization")
            ?.takeIf { it.startsWith("NTLM ", ignoreCase = true) }
            ?.let { Base64.decode(it.substring(5).trim()).getOrNull(8)?.toInt() }

        val message = when {
            sentType == null ->
                Type1Message(Type1Message.getDefaultFlags(), credentials.domain, null).toByteArray()
            sentType == 1 && challenge.length > 5 -> {
                val type2 = Type2Message(Base64.decode(challenge.substring(5).trim()))
                Type3Message(
                    type2, credentials.password, credentials.domain, credentials.username, null,
                    Type3Message.getDefaultFlags(type2)
                ).toByteArray()
            }
            // Our Type 3 was refused: wrong credentials, stop here.
            else -> return null
        }
        return response.request.newBuilder()
            .header("Authorization", "NTLM " + Base64.encode(message))
            .build()
    }
}
