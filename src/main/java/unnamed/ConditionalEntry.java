/*
 * Pairs an entry type with the obsolete flag handed to the base flag class.
 */
package unnamed;

public class ConditionalEntry extends BaseFlag {
    public final EntryType entryType;


    public ConditionalEntry(boolean obsolete, EntryType entryType) {
        super(obsolete);

        this.entryType = entryType;
    }
}
