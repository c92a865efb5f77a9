/*
 * Sequential list view over a source list whose elements go through a TransformFunction. Its list
 * iterator is a TransformingIterator wrapped around the source's own iterator at the same index.
 * Size, emptiness and range removal act directly on the source list.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

public final class TransformedList extends AbstractSequentialList implements Serializable {
    private static final long serialVersionUID = 0L;
    final List<Object> fromList;
    final TransformFunction function;
    public TransformedList(final List<Object> fromList, final TransformFunction function) {
        // getClass() makes a null list or function fail here with NullPointerException.
        fromList.getClass();
        this.fromList = fromList;
        function.getClass();
        this.function = function;
    }
    @Override
    public boolean isEmpty() {
        return this.fromList.isEmpty();
    }
    @Override
    public ListIterator<Object> listIterator(final int index) {
        return new TransformingIterator(this, this.fromList.listIterator(index), (byte)1);
    }
    @Override
    public void removeRange(final int fromIndex, final int toIndex) {
        // Clears that sublist of the source; for example, removeRange(1, 3) removes source
        // elements 1 and 2.
        this.fromList.subList(fromIndex, toIndex).clear();
    }
    @Override
    public int size() {
        return this.fromList.size();
    }
}
