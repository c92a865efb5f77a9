/*
 * Holds two Timeout instances built from 120 and 300 billion, plus a 30-minute long limit and a
 * 10-second short limit in nanoseconds.
 */
package unnamed;

public abstract class TimeoutConstants {
    static {
        int initMarker = Timeout.INIT_MARKER;
    }

    public static final Timeout[] TIMEOUTS = new Timeout[] {new Timeout(120000000000L), new Timeout(300000000000L)};
    public static final long LONG_TIMEOUT_NANOS = 1800000000000L;
    public static final long SHORT_TIMEOUT_NANOS = 10000000000L;
}
