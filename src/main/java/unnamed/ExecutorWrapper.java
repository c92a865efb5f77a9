/*
 * Executor that forwards each task to the holder's executor, wrapping it in a DispatchRunnable
 * with the holder and a fixed byte tag.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorWrapper implements Executor {
    public final ExecutorHolder holder;

    public ExecutorWrapper(ExecutorHolder executorHolder) {
        this.holder = executorHolder;
    }

    @Override
    public final void execute(Runnable runnable) {
        holder.executor.execute(new DispatchRunnable(holder, runnable, (byte) 13));
    }
}
