package unnamed;

import kotlin.coroutines.Continuation;

/** Shared empty array of continuations. */
public abstract class EmptyContinuations {
    /**
     * A zero-length array cannot change, so one shared instance serves all callers.
     */
    public static final Continuation[] EMPTY = new Continuation[0];
}
