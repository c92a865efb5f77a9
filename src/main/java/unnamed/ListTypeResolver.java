/*
 * Builds a list datatype from a declaration, taking the item type from the start tag's itemType
 * attribute, resolved through the reader, and accepting nested annotation and simpleType children
 * in the tag's own namespace.
 */
package unnamed;

public final class ListTypeResolver extends TypeState {
    public final String listName;
    public final String itemTypeName;

    public ListTypeResolver(String listName, String itemTypeName) {
        this.listName = listName;
        this.itemTypeName = itemTypeName;
    }

    @Override
    public final void resolveItemType() {
        String typeVal = startTag.getAttribute("itemType");
        // Without the attribute nothing is resolved here and onTypeResolved is not called.
        if (typeVal != null) {
            onTypeResolved(((ErrorReporter) reader).resolveType(typeVal));
        }
    }

    @Override
    public final OwnerState createTypeFromDeclaration(TagInfo child) {
        if (startTag.namespace.equals(child.namespace)) {
            if (child.localName.equals("annotation")) {
                return new AnnotationState();
            }
            if (child.localName.equals("simpleType")) {
                return new SimpleTypeState();
            }
        }
        // Children from another namespace or with any other local name get no state.
        return null;
    }

    @Override
    public final DatatypeExpression wrapAsList(DatatypeExpression itemType) throws DatatypeException {
        return DatatypeExpression.makeList(listName, itemTypeName, itemType, reader);
    }
}
