/*
 * Value encoder whose encode always throws the exception that FieldDescriptors.unsupportedType
 * builds for the value. When the class loads, the static block chains field descriptors tagged 1
 * through 7 and registers the last one. Static initializers run in textual order, so INSTANCE
 * already exists by then.
 */
package unnamed;

public final class ErrorEncoder implements ValueEncoder
{
    public static final ErrorEncoder INSTANCE = new ErrorEncoder();

    static {
        // Each step sets a builder's tag, builds it and attaches it with withProperty, then takes
        // the next builder from that descriptor. So the tags are applied in the order 1, 2, up to
        // 7.
        FieldTagBuilder tag1 = new FieldTagBuilder();
        tag1.tag = 1;
        FieldTagBuilder tag2 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag1.build()));
        tag2.tag = 2;
        FieldTagBuilder tag3 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag2.build()));
        tag3.tag = 3;
        FieldTagBuilder tag4 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag3.build()));
        tag4.tag = 4;
        FieldTagBuilder tag5 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag4.build()));
        tag5.tag = 5;
        FieldTagBuilder tag6 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag5.build()));
        tag6.tag = 6;
        FieldTagBuilder tag7 = FieldDescriptors.nextTagBuilder(FieldDescriptors.withProperty(ProtoFieldTag.class, tag6.build()));
        tag7.tag = 7;
        // Only the descriptor carrying tag 7 is passed to register in this block.
        FieldDescriptors.register(FieldDescriptors.withProperty(ProtoFieldTag.class, tag7.build()));
    }

    @Override
    public final void encode(final Object value, final Object context) {
        // encode writes nothing and always ends by throwing.
        throw FieldDescriptors.unsupportedType(value);
    }
}
