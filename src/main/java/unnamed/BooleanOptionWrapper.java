/*
 * Pairs an enabled flag, handed to BaseFlag, with a FlagOption reference.
 */
package unnamed;

public class BooleanOptionWrapper extends BaseFlag {
    public final FlagOption option;

    public BooleanOptionWrapper(boolean enabled, FlagOption option) {
        super(enabled);
        this.option = option;
    }
}
