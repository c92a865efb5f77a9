package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Provider that allows using ALPN for TLS connections.
 */
public interface AlpnProvider {

    /**
     * Check if ALPN protocol handling is present.
     *
     * @return true if supported, false otherwise.
     */
    boolean isAvailable();

    /**
     * Check if ALPN can be used for the given socket.
     * @param sslSocket the socket to check.
     * @return true if supported, false otherwise.
     */
    boolean isSupported(SSLSocket sslSocket);

    /**
     * Retrieve the negotiated protocol.
     * @param sslSocket the socket to check.
     * @return string representing the application protocol or null.
     */
    String getSelectedProtocol(SSLSocket sslSocket)
            throws NoSuchMethodException;

    /**
     * Configure the ALPN protocols for the socket.
     * @param sslSocket the socket to configure.
     * @param selectedProtocol string passed along with the protocols.
     * @param protocols the supported application protocols.
     */
    void setProtocols(SSLSocket sslSocket, String selectedProtocol, List protocols)
            throws IOException, NoSuchMethodException;
}
