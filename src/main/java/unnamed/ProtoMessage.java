/*
 * Lite message type that registers one shared default instance when the class loads. invokeMethod
 * answers framework requests by number, returning a byte flag, schema info, a new instance, a
 * builder or the default instance.
 */
package unnamed;

public final class ProtoMessage extends LiteMessage implements LiteMessageView {
  private int bitField;
  private int value;
  private ByteSequence payload = ByteSequence.EMPTY;

  private static final ProtoMessage DEFAULT_INSTANCE;
  static {
    ProtoMessage defaultInstance = new ProtoMessage();
    DEFAULT_INSTANCE = defaultInstance;
    LiteMessage.registerDefault(ProtoMessage.class, defaultInstance);
  }

  // Dispatches the generated-message operations by their number.
  @Override
  public final Object invokeMethod(int method, LiteMessage argument) {
    // Subtracting one maps method 1 to 0, 3 to 2, 4 to 3, 5 to 4 and 6 to 5. Method 2, and any
    // number outside 1 to 6, falls through to null.
    int ordinal = method - 1;
    if (ordinal == 0) {
      return (byte) 1;
    }
    
    if (ordinal == 2) {
      return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
    }
    
    if (ordinal == 3) {
      return new ProtoMessage();
    }
    
    if (ordinal == 4) {
      return new MessageBuilder(DEFAULT_INSTANCE, (byte) 2);
    }
    
    if (ordinal != 5) {
      return null;
    }
    
    return DEFAULT_INSTANCE;
  }
}
