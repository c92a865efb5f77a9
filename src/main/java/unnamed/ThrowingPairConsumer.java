/*
 * Rejects every pair by throwing the failure built from the first argument, ignoring the second.
 */
package unnamed;

public final class ThrowingPairConsumer implements PairConsumer {
    public static final ThrowingPairConsumer instance = new ThrowingPairConsumer();

    @Override
    public final void accept(Object first, Object second) {
        throw Outlined.failure(first);
    }

    static {
        // Loading the class builds a ConfigOption with id 1 and passes its entry to Outlined.wrap.
        ConfigOptionBuilder builder = new ConfigOptionBuilder();
        builder.id = 1;
        Outlined.wrap(Outlined.entryOf(ConfigOption.class, builder.build()));
    }
}
