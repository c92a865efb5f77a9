/*
 * Holds the steps of a location path, an optional attribute step and a flag for any-descendant
 * matching.
 */
package unnamed;

import java.io.Serializable;

public class LocationPath implements Serializable {
    private static final long serialVersionUID = 1L;
    public PathStep[] steps;
    public boolean isAnyDescendant;
    public PathStep attributeStep;
}
