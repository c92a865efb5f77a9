/*
 * NavigableSet view over the keys of a NavigableMap tied to a CollectionMultimap. Navigation
 * queries such as ceiling and floor delegate to the matching key method of the map. Range and
 * descending views wrap the corresponding map view in a new MapNavigableSet with the same
 * multimap, so they stay backed by the same map instead of copying keys. The poll methods pass an
 * ascending or descending iterator to IteratorHelpers.next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedSet;

public final class MapNavigableSet extends MapBackedSet implements NavigableSet {
    public final CollectionMultimap multimap;

    public MapNavigableSet(CollectionMultimap multimap, NavigableMap navigableMap) {
        super(multimap, navigableMap);
        this.multimap = multimap;
    }

    @Override
    public final Object ceiling(Object e) {
        return getMap().ceilingKey(e);
    }

    @Override
    public final NavigableMap getMap() {
        return (NavigableMap) this.map;
    }

    @Override
    public final Iterator descendingIterator() {
        return descendingSet().iterator();
    }

    @Override
    public final NavigableSet descendingSet() {
        // descendingMap is a reverse-ordered view backed by the same map, so the new set sees
        // later changes to it.
        NavigableMap navigableMap = getMap().descendingMap();
        return new MapNavigableSet(this.multimap, navigableMap);
    }

    @Override
    public final Object floor(Object e) {
        return getMap().floorKey(e);
    }

    @Override
    public final NavigableSet headSet(Object e, boolean inclusive) {
        NavigableMap navigableMap = getMap().headMap(e, inclusive);
        return new MapNavigableSet(this.multimap, navigableMap);
    }

    @Override
    public final Object higher(Object e) {
        return getMap().higherKey(e);
    }

    @Override
    public final Object lower(Object e) {
        return getMap().lowerKey(e);
    }

    @Override
    public final Object pollFirst() {
        return IteratorHelpers.next(iterator());
    }

    @Override
    public final Object pollLast() {
        // Works like pollFirst but starts from the highest key.
        return IteratorHelpers.next(descendingIterator());
    }

    @Override
    public final NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        NavigableMap navigableMap = getMap().subMap(fromElement, fromInclusive, toElement, toInclusive);
        return new MapNavigableSet(this.multimap, navigableMap);
    }

    @Override
    public final NavigableSet tailSet(Object e, boolean inclusive) {
        NavigableMap navigableMap = getMap().tailMap(e, inclusive);
        return new MapNavigableSet(this.multimap, navigableMap);
    }

    /**
     * headSet(e) excludes the bound: over keys 3, 5, 7, headSet(5) gives {3}.
     */
    @Override
    public final SortedSet headSet(Object e) {
        return headSet(e, false);
    }

    @Override
    public final SortedSet subSet(Object e, Object e2) {
        // subSet(e, e2) includes the lower bound and excludes the upper: over 3, 5, 7, subSet(3,
        // 7) gives {3, 5}.
        return subSet(e, true, e2, false);
    }

    @Override
    public final SortedSet tailSet(Object e) {
        // tailSet(e) includes the bound: over 3, 5, 7, tailSet(5) gives {5, 7}.
        return tailSet(e, true);
    }
}
