/*
 * Iterates a SmallMap's entries: first the array slots up to dataSize, then the overflow map's
 * entries through an iterator created the first time it is needed. Calls to remove must alternate
 * with next.
 */
package unnamed;

import java.util.Iterator;

public final class EntryIterator implements Iterator {

    public final SmallMap owner;
    public int index;
    public boolean canRemove;
    public Iterator overflowIterator;

    public EntryIterator(SmallMap owner) {
        this.owner = owner;
        // Starts at -1 so the first next() moves to slot 0.
        index = -1;
    }

    public final Iterator getOverflowIterator() {
        Iterator result = overflowIterator;
        if(result == null)
        {
            result = owner.overflow.entrySet().iterator();
            overflowIterator = result;
        }
        return result;
    }

    @Override
    public final boolean hasNext() {
        // Overflow is checked only when the array is exhausted, and an empty overflow never
        // creates the iterator.
        return (index + 1) < owner.dataSize || !owner.overflow.isEmpty() && getOverflowIterator().hasNext();
    }

    @Override
    public final Object next() {
        canRemove = true;
        if(++index < owner.dataSize)
            return owner.entries[index];

        return getOverflowIterator().next();
    }

    @Override
    public final void remove() {
        if(!canRemove)
        {
            Throws.illegalState("remove() was called before next()");
            return;
        }

        canRemove = false;

        int initMarker = SmallMap.INIT_MARKER;
        // Makes sure the map may be changed before anything is removed.
        owner.ensureMutable();
        if(index < owner.dataSize)
        {
            // Steps back because removeAt shifts later entries down. After removing slot 2, for
            // example, index becomes 1 and the next call returns the entry now in slot 2.
            --index;
            owner.removeAt(index + 1);
        }
        else
        {
            getOverflowIterator().remove();
        }
    }

}
