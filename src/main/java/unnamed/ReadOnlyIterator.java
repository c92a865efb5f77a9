package unnamed;

import java.util.Iterator;

/**
 * Walks an IndexedList forward from position 0 and reads the list's size on every check.
 */
public class ReadOnlyIterator implements Iterator<Object>, IndexedIterator {
    public final IndexedList list;
    public int position;

    public ReadOnlyIterator(IndexedList list) {
        super();
        this.list = list;
    }

    @Override
    public final boolean hasNext() {
        return position < list.size();
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            return list.get(position++);
        } else {
            // Reached only when next() is called past the end.
            Unreachable.fail();
            return null;
        }
    }

    @Override
    public final void remove() {
        // Removal is always rejected.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
