/*
 * Exposes DEFAULT_VALUE, fixed at zero during static initialization, which also touches Defaults.
 */
package unnamed;

public abstract class DefaultsHolder {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Forces initialization of Defaults.
        Defaults defaults = Defaults.INSTANCE;
    }
}
