/*
 * Resolves a deferred schema type reference by looking up typeParts[1] among simple types first,
 * then among complex types. A match sets the particle's expression and the owner's base type. If
 * neither table holds the name, an error is reported under typeName and nothing is changed.
 */
package unnamed;

public final class TypeReferencePatcher implements TypeResolver {
    public final SchemaOwner ownerState;
    public final SchemaDefinitions schemaTypes;
    public final String[] typeParts;
    public final ElementExpression particle;
    public final ErrorReporter errorReporter;
    public final String typeName;

    public TypeReferencePatcher(final SchemaOwner ownerState, SchemaDefinitions schemaTypes,
                         final String[] typeParts, final ElementExpression particle,
                         final ErrorReporter errorReporter, final String typeName) {
        this.ownerState = ownerState;
        this.schemaTypes = schemaTypes;
        this.typeParts = typeParts;
        this.particle = particle;
        this.errorReporter = errorReporter;
        this.typeName = typeName;
    }

    @Override
    public final OwnerState getOwnerState() {
        return ownerState;
    }

    @Override
    public final void patch() {

        final TypeDefinition typeDef = ownerState.typeDefinition;

        // Simple types are checked first, so a name defined in both tables resolves to the simple
        // type.
        final SimpleTypeWrapper simpleType = schemaTypes.simpleTypes.get(typeParts[1]);
        if (simpleType != null) {
            particle.exp = simpleType;
            typeDef.simpleBaseType = simpleType.getType();
            if (typeDef.simpleBaseType == null) {
                // A simple type wrapper with no underlying type is treated as an internal failure,
                // not a user error.
                throw new InternalError();
            }
            return;
        }

        final TypeDefinition complexType = schemaTypes.complexTypes.get(typeParts[1]);
        if (complexType != null) {
            // For a complex type the particle takes the type's body, not the type itself.
            particle.exp = complexType.body;
            typeDef.complexBaseType = complexType;
        }
        else {
            errorReporter.reportError(typeName, "XMLSchemaReader.UndefinedComplexOrSimpleType");
        }
    }
}
