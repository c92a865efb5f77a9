/*
 * Runs one callable task and hands its result to the listener, or its failure to the listener's
 * target. Before the call the shared initializer runs once if its flag is still false.
 * Cancellation is checked before initializing, after initializing, after the call and again on
 * failure; whenever it is set, only cancelCallback runs and nothing reaches the listener.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** {@link Runnable} implementation of a task execution. */
public final class TaskRunnable implements Runnable {
    public final TaskInitializer initializer;

    public final CancelCheck cancelSignal;

    public final CancelHandler cancelCallback;

    // Task that should be executed
    public final Callable task;

    // Receives the task's result or its failure.
    public final ResultSink listener;

    public TaskRunnable(TaskInitializer initializer,  CancelCheck cancelSignal, CancelHandler cancelCallback, Callable task, ResultSink listener) {
        this.initializer = initializer;
        this.cancelSignal = cancelSignal;
        this.cancelCallback = cancelCallback;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The flag lives on the initializer, so runnables that share one initializer skip
        // initialization once any of them has set it.
        AtomicBoolean initialized = initializer.initialized;
        if (cancelSignal.isCancelled()) {
            cancelCallback.onCancel();
            return;
        }
        try {
            Object result;
            try {
                if (!initialized.get()) {
                    initializer.initialize();
                    // The flag is set only after initialize returns, so an initializer that throws
                    // is tried again on the next run.
                    initialized.set(true);
                }

                if (cancelSignal.isCancelled()) {
                    cancelCallback.onCancel();
                    return;
                }

                result = task.call();
            } catch (RuntimeException e) {
                // Runtime failures from initialize or call are rethrown wrapped in a TaskException
                // with code 13.
                throw new TaskException("Internal error has occurred when executing ML Kit tasks", 13, e);
            }

            // A cancel that arrives during the call drops the result already computed.
            if (cancelSignal.isCancelled()) {
                cancelCallback.onCancel();
                return;
            }
            listener.setResult(result);
        } catch (Exception e) {
            // Cancellation takes precedence over a failure, so a task cancelled while failing
            // reports only the cancel.
            if (cancelSignal.isCancelled()) {
                cancelCallback.onCancel();
            } else {
                listener.target.fail(e);
            }
        }
    }
}
