package unnamed;

public abstract class Presets
{
    public static final Factory Factory = new Factory(null);

    public static final class Factory
    {
        public Factory(ConstructorMarker marker) {}
    }
}
