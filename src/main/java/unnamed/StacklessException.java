/*
 * Throwable that skips stack-trace capture by returning itself from fillInStackTrace, which makes
 * it cheaper to create.
 */
package unnamed;

public class StacklessException extends Throwable {
    public StacklessException(String message) {
        super(message);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
