/*
 * Logging contract with methods named by level (debug, trace, info, warn, error). Overloads take a
 * plain message, positional arguments or a Throwable. The interface also offers enabled checks for
 * the debug, info and trace levels and exposes the logger's name.
 */
package unnamed;

public interface Logger {
    void debug(String str);

    void debug(String str, Object obj);

    void debug(String str, Object obj, Object obj2);

    void debug(String str, Throwable th);

    void debug(String str, Object... objArr);

    void error(String str);

    void error(String str, Throwable th);

    String getName();

    void info(String str);

    void info(String str, Throwable th);

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isTraceEnabled();

    void trace(String str);

    void trace(String str, Object obj, Object obj2);

    void trace(String str, Throwable th);

    void warn(String str);

    void warn(String str, Throwable th);
}
