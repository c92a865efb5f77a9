/*
 * Resolves a type reference, given as a namespace and local name pair, into the target's exp
 * field. patch first tries a built-in datatype when the namespace is the schema namespace.
 * Otherwise, or if that fails, it looks in the named schema's simple types, then its complex
 * types. When nothing matches it reports an error and uses nullSet.
 */
package unnamed;

public final class TypeReferencePatch implements TypeResolver {
    public final SchemaOwnerState ownerState;
    public final ErrorReporter context;

    public final String[] typeNames;
    public final String errorLocation;
    public final ElementExpression target;

    public TypeReferencePatch(final SchemaOwnerState ownerState, final ErrorReporter context, final String[] typeNames, final String errorLocation, final ElementExpression target) {
        this.ownerState = ownerState;
        this.context = context;
        this.typeNames = typeNames;
        this.errorLocation = errorLocation;
        this.target = target;
    }

    @Override
    public final OwnerState getOwnerState() {
        return this.ownerState;
    }

    @Override
    public final void patch() {
        // Index 0 holds the namespace and index 1 the local name.
        final String[] typeNames = this.typeNames;
        Expression simpleType;
        if (this.context.isSchemaNamespace(typeNames[0])) {
            final String localName = typeNames[1];
            try {
                final XsdDatatype datatype = BuiltinTypes.lookup(localName);
                final SimpleTypeWrapper builtinType = this.context.builtinSchema.simpleTypes.getOrCreate(localName);
                // A built-in wrapper is defined only once, so later patches with the same name
                // reuse the same expression.
                if (!builtinType.isDefined()) {
                    builtinType.set(new SimpleTypeExpression(datatype, this.context.typePool));
                }
                simpleType = builtinType;
            } catch (final DatatypeException e) {
                simpleType = null;
            }
        } else {
            simpleType = null;
        }
        if (simpleType == null) {
            final SchemaDefinitions definitions = this.context.getSchema(typeNames[0]);
            // Simple types win over complex types with the same name.
            simpleType = definitions.simpleTypes.get(typeNames[1]);
            if (simpleType == null) {
                simpleType = definitions.complexTypes.get(typeNames[1]);
            }
            if (simpleType == null) {
                this.context.reportError(this.errorLocation, "XMLSchemaReader.UndefinedElementType");
                // Even after the error is reported, target still receives a value, nullSet.
                simpleType = Expression.nullSet;
            }
        }
        this.target.exp = simpleType;
    }
}
