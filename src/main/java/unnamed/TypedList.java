/*
 * Interface that combines List with MappedMarker and adds no methods.
 */
package unnamed;

import java.util.List;

public interface TypedList extends List, MappedMarker
{
}
