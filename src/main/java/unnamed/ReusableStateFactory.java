package unnamed;

public final class ReusableStateFactory implements StateFactory {
    public int value = 0;

    /**
     * Returns the provided state if it is a {@link ReusableState} holding the
     * current value, otherwise creates a new state with the current value.
     */
    @Override
    public State createOrReuse(State nullableState) {

        // Obtain current external state value
        final int providedValue = value;

        final ReusableState state;
        if (nullableState instanceof ReusableState) {
            state = (ReusableState)nullableState;
        } else {
            state = null;
        }

        // Null, a different state type or a stale value gets a fresh state; only a ReusableState
        // with the current value is returned as is.
        if (state == null || state.value != providedValue) {
            // Create a new state instance
            final ReusableState newState = new ReusableState();
            newState.value = providedValue;
            return newState;
        } else {
            // Return existing state instance
            return state;
        }
    }
}
