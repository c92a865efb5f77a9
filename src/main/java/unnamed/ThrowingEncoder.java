/*
 * Value encoder whose static block chains field descriptors tagged 1 to 3 and registers the last
 * one. Its encode always throws the exception that FieldDescriptors.unsupportedType builds.
 */
package unnamed;

public final class ThrowingEncoder implements ValueEncoder
{
    public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

    static {
        // Each builder comes from the descriptor of the previous tag, so the tags go 1, 2, 3 in
        // order.
        FieldTagBuilder tag1 = new FieldTagBuilder();
        tag1.tag = 1;
        FieldTagBuilder tag2 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag1.build()));
        tag2.tag = 2;
        FieldTagBuilder tag3 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag2.build()));
        tag3.tag = 3;
        FieldDescriptors.register(FieldDescriptors.withProperty(ProtoFieldTag.class, tag3.build()));
    }

    @Override
    public final void encode(final Object value, final Object context) {
        // Throws for every value; nothing is ever written.
        throw FieldDescriptors.unsupportedType(value);
    }
}
