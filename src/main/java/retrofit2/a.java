package retrofit2;

/**
 * Runnable that hands one stored object to a callback when an executor runs it; outcome must match the
 * kind, or the cast in run() fails.
 */
public final class a implements Runnable {
    // Selects the delivery: 0 passes a response, anything else a failure
    public final byte kind;
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    public final Callback callback;
    public final Object outcome;

    public a(DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, Callback callback, Object outcome, byte kind) {
        this.kind = kind;
        this.call = call;
        this.callback = callback;
        this.outcome = outcome;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                // With kind 0 a non-Response object throws ClassCastException here; every other
                // kind requires a Throwable.
                DefaultCallAdapterFactory$ExecutorCallbackCall$1.b(call, callback, (Response) outcome);
                return;
            default:
                DefaultCallAdapterFactory$ExecutorCallbackCall$1.a(call, callback, (Throwable) outcome);
                return;
        }
    }
}
