/*
 * Suspends a coroutine for a given time. It hands a cancellable waiter to the delay scheduler
 * found in the continuation's context, or to a default scheduler when the context has none.
 */
package unnamed;

public abstract class DelaySupportKt {
    public static final Object delay(long timeMillis, SuspendContinuation continuation) {
        // A delay of zero or less returns Unit at once, without creating a waiter or suspending.
        if (timeMillis > 0) {
            CancellableWaiter waiter = new CancellableWaiter(ContinuationUtils.intercepted(continuation), 1);
            waiter.initCancellability();
            // For Long.MAX_VALUE no resume is scheduled at all.
            if (timeMillis < Long.MAX_VALUE) {
                findDelay(waiter.context).scheduleResume(timeMillis, waiter);
            }
            Object result = waiter.getResult();
            // A suspended result is passed up to the caller; any other result means the wait has
            // already ended, and Unit is returned.
            if (result == SuspendMarker.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return UnitValue.INSTANCE;
    }

    public static final DelayScheduler findDelay(ExecutionContext context) {
        // Uses the context's interceptor element when it implements DelayScheduler, otherwise
        // DefaultDelay.INSTANCE.
        ContextElement element = context.get(ContextKeys.INTERCEPTOR);
        DelayScheduler delay = element instanceof DelayScheduler ? (DelayScheduler) element : null;
        return delay == null ? DefaultDelay.INSTANCE : delay;
    }
}
