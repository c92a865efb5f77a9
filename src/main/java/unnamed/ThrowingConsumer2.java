package unnamed;

public final class ThrowingConsumer2 implements PairConsumer {
    public static final ThrowingConsumer2 instance = new ThrowingConsumer2();

    @Override
    public final void accept(Object first, Object second) {
        // Always throws the failure built from the first argument; the second is ignored.
        throw Outlined.failure(first);
    }

    static {
        ConfigOptionBuilder builder = new ConfigOptionBuilder();
        builder.id = 1;
        Outlined.wrap(Outlined.entryOf(ConfigOption.class, builder.build()));
    }
}
