/*
 * Builds a union simple type while reading schema input. At start it resolves each name in the
 * memberTypes attribute and adds the result. addType, from TypeOwner, collects further member
 * types. makeType combines all collected members under the stored type name and namespace.
 */
package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class UnionTypeBuilder extends TypeDefinitionState implements TypeOwner {
    public final ArrayList members;
    public final String typeName;
    public final String namespace;

    public UnionTypeBuilder(final String typeName, final String namespace) {
        // Members keep the order in which addType is called.
        this.members = new ArrayList<>();
        this.typeName = typeName;
        this.namespace = namespace;
    }

    @Override
    public final void addType(final SimpleTypeExpression type) {
        this.members.add(type);
    }

    @Override
    public final void onStart() {
        final String memberTypes;
        if ((memberTypes = this.startTag.getAttribute("memberTypes")) != null) {
            // StringTokenizer splits on whitespace, so memberTypes="a:x b:y" resolves two names,
            // in that order.
            final StringTokenizer stringTokenizer = new StringTokenizer(memberTypes);
            while (stringTokenizer.hasMoreTokens()) {
                // The reader must be an ErrorReporter, or the cast throws ClassCastException.
                this.addType(((ErrorReporter)this.reader).resolveSimpleType(stringTokenizer.nextToken()));
            }
        }
    }

    @Override
    public final OwnerState createChildState(final StartTag startTag) {
        // A child is recognized only in this element's namespace. annotation and simpleType get
        // new states; any other child gets null.
        if (this.startTag.namespaceUri.equals(startTag.namespaceUri)) {
            if (startTag.localName.equals("annotation")) {
                return new AnnotationState();
            }
            if (startTag.localName.equals("simpleType")) {
                return new SimpleTypeState();
            }
        }
        return null;
    }

    @Override
    public final SimpleTypeExpression makeType() throws DatatypeException {
        // Can throw DatatypeException from makeUnion; members are passed as collected.
        return SimpleTypeExpression.makeUnion(this.typeName, this.namespace, this.members, this.reader);
    }
}
