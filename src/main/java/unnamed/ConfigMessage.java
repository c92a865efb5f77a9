/*
 * Message class with a bit field, a boolean, an int count, a string and an int mode. The static
 * initializer creates one default instance and registers it. dynamicMethod then hands out that
 * instance, new instances, a builder seeded from it, or schema info, depending on the selector.
 */
package unnamed;

public final class ConfigMessage extends LiteMessage implements LiteMessageView
{
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int bitField0;
    private boolean enabledFlag;
    private int countValue;
    private String stringValue;
    private int modeValue;

    /**
     * The string starts empty and the mode starts at 1; the other fields keep Java's zero
     * defaults.
     */
    public ConfigMessage() {
        this.stringValue = "";
        this.modeValue = 1;
    }

    @Override
    public final Object dynamicMethod(int method, final LiteMessage obj) {
        // The selector is lowered by one before the switch. So an input of 1 reaches case 0, 3
        // reaches case 2, and 6 reaches case 5. Inputs of 2 or 8, and any others, fall to default
        // and return null.
        --method;
        switch (method) {
            default: {
                return null;
            }
            case 5: {
                return ConfigMessage.DEFAULT_INSTANCE;
            }
            case 4: {
                return new LiteBuilder(ConfigMessage.DEFAULT_INSTANCE, (byte) 19);
            }
            case 3: {
                return new ConfigMessage();
            }
            case 2: {
                final Object[] objects = { "", "", "", EnumVerifiers.MODE, "", "" };
                return new MessageSchemaInfo(ConfigMessage.DEFAULT_INSTANCE, "", objects);
            }
            case 0: {
                return (byte) 1;
            }
        }
    }

    static {
        // Assigns DEFAULT_INSTANCE and registers it for this class in one step when the class
        // loads.
        LiteMessage.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE = new ConfigMessage());
    }
}
