/*
 * An incomplete state with no delegate, carrying one flag that decides whether it reports itself
 * active.
 */
package unnamed;

public final class EmptyState implements IncompleteState {
    @Override
    public final StateDelegate getDelegate() { return null; }

    public final boolean active;

    @Override
    public final boolean isActive() { return active; }

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final String toString() {
        // Prints Empty{Active} or Empty{New}.
        return Outlined.appendAndFinish(new StringBuilder("Empty{"), active ? "Active" : "New", '}');
    }
}
