/*
 * Serialization proxy for an enum array that stores only the enum's element class. When
 * deserialized, readResolve replaces the proxy with an EnumValuesHolder built from that class's
 * constants as currently loaded, not from any written array contents.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EnumProxy implements Serializable {
    private static final Companion Companion = new Companion(null);
    private static final long serialVersionUID = 0;
    private final Class<Enum<?>> enumClass;

    public EnumProxy(Enum<?>[] enumArr) {
        enumArr.getClass();
        // Keeps the array's component type, for example Color for a Color[]; the array elements
        // themselves are not stored.
        Class<?> componentType = enumArr.getClass().getComponentType();
        componentType.getClass();
        this.enumClass = (Class<Enum<?>>) componentType;
    }

    /**
     * Java serialization calls this after reading and uses the returned object in place of the
     * proxy.
     */
    private Object readResolve() {
        Object[] enumConstants = this.enumClass.getEnumConstants();
        enumConstants.getClass();
        return new EnumValuesHolder((Enum[]) enumConstants);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
        }
    }
}
