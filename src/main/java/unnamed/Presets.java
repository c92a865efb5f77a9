/*
 * Holds one static Factory instance; Factory has nothing besides its marker-taking constructor.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Presets
{
    public static final Factory Factory = new Factory(null);

    public static final class Factory
    {
        public Factory(DefaultConstructorMarker marker) {}
    }
}
