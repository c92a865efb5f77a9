/*
 * Final class whose only constructor takes a ConfigSource argument.
 */
package unnamed;

public final class ConfigHolder {

    public ConfigHolder(ConfigSource config) {
    }
}
