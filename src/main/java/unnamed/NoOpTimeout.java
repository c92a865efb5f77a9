/*
 * Timeout whose setters return the same instance unchanged and whose check never throws.
 */
package unnamed;

public final class NoOpTimeout extends Timeout {
    @Override
    public final Timeout timeout(long timeout) {
        return this;
    }

    @Override
    public final void throwIfReached() {
    }

    @Override
    public final Timeout deadlineNanoTime(long deadlineNanoTime) {
        return this;
    }
}
