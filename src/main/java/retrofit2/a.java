package retrofit2;

/**
 * Runnable that hands one stored object to a callback when an executor runs it; H must match the
 * kind, or the cast in run() fails.
 */
public final class a implements Runnable {
    // Selects the delivery: 0 passes a response, anything else a failure
    public final byte c;
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 k;
    public final Callback v;
    public final Object H;

    public a(DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, Callback callback, Object obj, byte kind) {
        this.c = kind;
        this.k = call;
        this.v = callback;
        this.H = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte kind = this.c;
        Object obj = this.H;
        Callback callback = this.v;
        DefaultCallAdapterFactory$ExecutorCallbackCall$1 call = this.k;
        switch (kind) {
            case 0:
                // With kind 0 a non-Response object throws ClassCastException here; every other
                // kind requires a Throwable.
                DefaultCallAdapterFactory$ExecutorCallbackCall$1.b(call, callback, (Response) obj);
                return;
            default:
                DefaultCallAdapterFactory$ExecutorCallbackCall$1.a(call, callback, (Throwable) obj);
                return;
        }
    }
}
