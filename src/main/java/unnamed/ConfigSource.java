/*
 * Lists three configuration sources and offers them as a list through getEntries.
 */
package unnamed;

public enum ConfigSource {
    SESSION_CONFIG,
    DEFAULT,
    CAMERA2_CAMERA_CONTROL;

    /**
     * Built once at class load, so every getEntries call returns the same list instance.
     */
    private static final TypedList $ENTRIES = TypedLists.fromArray(values());

    public static TypedList getEntries() {
        return $ENTRIES;
    }
}
