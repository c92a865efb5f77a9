/*
 * A feature that always reports itself as disabled; subclasses cannot change this because
 * isEnabled is final.
 */
package unnamed;

public class DisabledFeature extends Feature {
    @Override
    public final boolean isEnabled() {
        return false;
    }
}
