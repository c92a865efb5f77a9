/*
 * Holds one final field set once by the constructor and offers it under the AdapterObserver
 * interface.
 */
package unnamed;

public final class AdapterHolder implements AdapterObserver
{
    public final androidx.recyclerview.widget.y adapter;

    public AdapterHolder(final androidx.recyclerview.widget.y adapter) {
        this.adapter = adapter;
    }
}
