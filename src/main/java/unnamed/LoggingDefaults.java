/*
 * Sets DEFAULT_LEVEL to zero and fetches this class's logger when loaded.
 */
package unnamed;

import java.util.logging.Logger;

public abstract class LoggingDefaults {
    public static final int DEFAULT_LEVEL;

    static {
        DEFAULT_LEVEL = 0;
        Logger.getLogger(LoggingDefaults.class.getName());
    }
}
