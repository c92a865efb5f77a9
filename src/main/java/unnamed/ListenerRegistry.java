/*
 * Contract for adding a listener together with an executor, and for removing a listener.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Interface for managing listeners.
 */
public interface ListenerRegistry {
    void addListener(Executor executor, RegistryListener listener);
    void removeListener(RegistryListener listener);
}
