/*
 * Child state that returns the stored handler for a child element named schema and null for any
 * other name.
 */
package unnamed;

public class SchemaElementFilter extends ChildElementState
{
    public final OwnerState schemaHandler;

    public SchemaElementFilter(final OwnerState schemaHandler) {
        this.schemaHandler = schemaHandler;
    }

    @Override
    public final OwnerState createChildState(final StartTag startTag) {
        // The match uses the local name only; the namespace is not checked.
        if (startTag.localName.equals("schema")) return this.schemaHandler;
        return null;
    }
}
