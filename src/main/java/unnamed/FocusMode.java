/*
 * Lists four focus states: unknown, off, and two autofocus modes.
 */
package unnamed;

public enum FocusMode {
    UNKNOWN,
    OFF,
    ON_MANUAL_AUTO,
    ON_CONTINUOUS_AUTO
}
