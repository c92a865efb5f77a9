/*
 * A stateless sink whose single shared instance rejects every key-value pair by throwing. Its
 * class initializer builds FieldTag descriptors in a chain.
 */
package unnamed;

public final class UnsupportedOperationSink implements ObjectSink {
	public static final UnsupportedOperationSink INSTANCE = new UnsupportedOperationSink();

	@Override
	public final void accept(Object key, Object value) {
		// The thrown exception is built by TextFormatUtils.unsupported from the rejected key.
		throw TextFormatUtils.unsupported(key);
	}

	// Builds descriptors for tags 1, 2, 4, 5 and 6
	static {
		Builder builder1 = new Builder();
		builder1.tag = 1;
		// Each describe result seeds the builder for the next tag through nextBuilder, chaining
		// the tags 1, 2, 4, 5 and 6 in order; the last result goes to finish.
		Builder builder2 = TextFormatUtils.nextBuilder(TextFormatUtils.describe(FieldTag.class, builder1.build()));
		builder2.tag = 2;
		Builder builder3 = TextFormatUtils.nextBuilder(TextFormatUtils.describe(FieldTag.class, builder2.build()));
		builder3.tag = 4;
		Builder builder4 = TextFormatUtils.nextBuilder(TextFormatUtils.describe(FieldTag.class, builder3.build()));
		builder4.tag = 5;
		Builder builder5 = TextFormatUtils.nextBuilder(TextFormatUtils.describe(FieldTag.class, builder4.build()));
		builder5.tag = 6;
		TextFormatUtils.finish(TextFormatUtils.describe(FieldTag.class, builder5.build()));
	}
}
