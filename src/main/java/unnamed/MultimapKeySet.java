/*
 * Key set view over a multimap's backing map, which maps each key to a collection of values.
 * Removing a key clears its collection and lowers the owner's totalSize by that many values. clear
 * drains this set's own iterator through IteratorUtils, and containsAll, equals and hashCode use
 * the backing map's key set.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MultimapKeySet extends MapKeySet
{
    public final MapOwner multimap;

    public MultimapKeySet(final MapOwner multimap, final Map map) {
        super(map);
        this.multimap = multimap;
    }

    @Override
    public final void clear() {
        IteratorUtils.clear(this.iterator());
    }

    @Override
    public final boolean containsAll(final Collection collection) {
        return this.map.keySet().containsAll(collection);
    }

    @Override
    public final boolean equals(final Object o) {
        return this == o || this.map.keySet().equals(o);
    }

    @Override
    public final int hashCode() {
        return this.map.keySet().hashCode();
    }

    @Override
    public final Iterator iterator() {
        return new KeyIterator(this, this.map.entrySet().iterator(), (byte)1);
    }

    @Override
    public final boolean remove(final Object o) {
        // Removing the key from the map also returns its value collection, so one map call both
        // finds and detaches it.
        final Collection collection = (Collection) this.map.remove(o);
        int n;
        if (collection != null) {
            n = collection.size();
            collection.clear();
            // Subtracts the values just cleared; for example, a key holding 3 values lowers
            // totalSize by 3.
            this.multimap.totalSize -= n;
        }
        else {
            n = 0;
        }
        // Returns true only when at least one value went away. A missing key gives false, and so
        // does a key with an empty collection, even though that key is still removed from the map.
        return n > 0;
    }
}
