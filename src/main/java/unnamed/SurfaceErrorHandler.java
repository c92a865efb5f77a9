/*
 * Logs a surface setup failure at error level (6) under the tag CXCP, skipping null and
 * cancellation errors, and returns the shared void result in every case.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CancellationException;

public final class SurfaceErrorHandler implements Invoker {
    public static final SurfaceErrorHandler INSTANCE = new SurfaceErrorHandler();

    @Override
    public final Object invoke(Object t) {
        Throwable error = (Throwable) t;
        if (error != null && !(error instanceof CancellationException) && Logging.isLoggable(6, "CXCP")) {
            Log.e("CXCP", "Surface setup error!", error);
        }
        return VoidResult.INSTANCE;
    }
}
