/*
 * Base for specs holding entries, an enabled switch and 16-bit flags, which subclasses apply to a
 * SpecBuilder through a HostAdapter.
 */
package unnamed;

public abstract class ResolvedSpec {
    public final SpecEntry[] entries;
    public final boolean enabled;
    public final short flags;

    @Deprecated
    public ResolvedSpec() {
        this.entries = null;
        this.enabled = false;
        this.flags = 0;
    }

    public ResolvedSpec(SpecEntry[] entries, boolean enabled, int flags) {
        this.entries = entries;
        // enabled is forced to false when entries is null, whatever value is passed.
        this.enabled = entries != null && enabled;
        // Narrowing to short drops any bits above the low 16.
        this.flags = (short) flags;
    }

    public abstract void applyTo(SpecBuilder builder, HostAdapter adapter);
}
