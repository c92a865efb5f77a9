package unnamed;

/** Pairs a flag with a string key */
public class KeyedFlagValue extends BaseFlag {
    public final String key;

    /**
     * The flag goes to BaseFlag; the key is stored exactly as passed in.
     */
    public KeyedFlagValue(boolean exists, String key) {
        super(exists);
        this.key = key;
    }
}
