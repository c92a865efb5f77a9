/*
 * Holds a fixed config plus volatile session and handler fields that stay null until assigned.
 */
package unnamed;

public final class SessionHolder {
    public final SessionConfig config;
    public volatile Session session;
    public volatile SessionHandler handler;

    public SessionHolder(SessionConfig config) {
        this.config = config;
    }
}
