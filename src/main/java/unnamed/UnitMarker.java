/*
 * Singleton marker: every UnitMarker compares equal to every other and shares one class-based hash
 * code.
 */
package unnamed;

public final class UnitMarker extends SingletonBase {
    public static final UnitMarker INSTANCE = new UnitMarker();

    @Deprecated
    public UnitMarker() {
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof UnitMarker;
    }

    @Override
    public final int hashCode() {
        return UnitMarker.class.hashCode();
    }
}
