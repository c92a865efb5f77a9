/*
 * Contract for adding and removing TrimMemoryListener instances.
 */
package unnamed;

public interface TrimMemoryRegistry
{
    void addOnTrimMemoryListener(TrimMemoryListener onTrimMemoryListener);

    void removeOnTrimMemoryListener(TrimMemoryListener onTrimMemoryListener);
}
