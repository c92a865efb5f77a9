/*
 * Rewrites expression trees and also parses context-specific tagged DER values, with both jobs
 * driven by the shared context field. Each composite visit method first visits the node's
 * children, then compares the results by identity. If no child changed, it returns the original
 * node; otherwise it builds a new node through the context, cast to an ExpressionFactory. Leaf
 * visits return their input or the shared Expression constants unchanged. The parsing path instead
 * casts the context to a Class and uses it to check every decoded value. Concrete subclasses
 * supply typed memory accessors.
 */
package unnamed;

public abstract class AbstractTreeVisitor implements ExpressionVisitor {
    /**
     * Selects the equality rule: 0 means identity, and any other value defers to the superclass.
     */
    public final byte kind;
    public final Object context;
    
    public AbstractTreeVisitor(Object context, byte kind) {
        this.kind = kind;
        this.context = context;
    }
    
    @Override
    public Expression choice(Choice choice) {
        Expression a = choice.exp1.visit(this);
        Expression b = choice.exp2.visit(this);
        // Both children are visited before the identity check, so a child transform always runs.
        // An unchanged subtree keeps the same node instance and causes no allocation.
        if (choice.exp1 == a && choice.exp2 == b)
            return choice;
        else
            return ((ExpressionFactory)context).createChoice(a, b);
    }

    @Override
    public Expression mixed(Mixed mixed) {
        Expression exp = mixed.exp.visit(this);
        if (mixed.exp == exp)
            return mixed;
        else
            return ((ExpressionFactory)context).createMixed(exp);
    }

    @Override
    public Expression list(ListExpression list) {
        Expression exp = list.exp.visit(this);
        if (list.exp == exp)
            return list;
        else
            return ((ExpressionFactory)context).createList(exp);
    }

    @Override
    public Expression oneOrMore(OneOrMore oneOrMore) {
        Expression exp = oneOrMore.exp.visit(this);
        if (oneOrMore.exp == exp)
            return oneOrMore;
        else
            return ((ExpressionFactory)context).createOneOrMore(exp);
    }

    @Override
    public Expression sequence(Sequence seq) {
        Expression a = seq.exp1.visit(this);
        Expression b = seq.exp2.visit(this);
        if (seq.exp1 == a && seq.exp2 == b)
            return seq;
        else
            return ((ExpressionFactory)context).createSequence(a, b);
    }

    @Override
    public Expression interleave(Interleave interleave) {
        Expression a = interleave.exp1.visit(this);
        Expression b = interleave.exp2.visit(this);
        if (interleave.exp1 == a && interleave.exp2 == b)
            return interleave;
        else
            return ((ExpressionFactory)context).createInterleave(a, b);
    }

    @Override
    public Expression concur(Concurrent concur) {
        Expression ce1 = concur.exp1.visit(this);
        Expression ce2 = concur.exp2.visit(this);
        // Concur always rebuilds through the factory.
        return ((ExpressionFactory)context).createConcur(ce1, ce2);
    }

    @Override
    public Expression data(DataExpression d) {
        return d;
    }

    @Override
    public Expression value(ValueExpression v) {
        return v;
    }

    @Override
    public Expression epsilon() {
        return Expression.epsilon;
    }

    @Override
    public Expression nullSet() {
        return Expression.nullSet;
    }

    @Override
    public Expression anyString() {
        return Expression.anyString;
    }

    public void checkType(DerValue object) {

        // Only valid when the context is a Class; a factory context here fails the cast with
        // ClassCastException.
        if (!((Class)context).isInstance(object)) {

            Throws.illegalState("unexpected object: " + object.getClass().getName());
        }
    }

    /**
     * Getters take (address, target) while putters take (target, address, value), so callers must
     * keep the argument order apart.
     */
    public abstract double getDouble(long address, Object target);
    public abstract void putDouble(Object target, long address, double value);
    public abstract float getFloat(long address, Object target);
    public abstract void putFloat(Object target, long address, float value);

    public abstract boolean getBoolean(long address, Object target);
    public abstract void putBoolean(Object target, long address, boolean value);

    public abstract void putByte(Object target, long address, byte value);

    /**
     * Rejects an implicitly tagged constructed value by throwing; a subclass can override it to
     * convert such values instead.
     */
    public DerValue unexpectedConstructed(final ConstructedEncoding object) {

        throw new IllegalStateException("unexpected implicit constructed encoding");
    }

    public DerValue unexpectedPrimitive(final PrimitiveEncoding object) {

        throw new IllegalStateException("unexpected implicit primitive encoding");
    }

    /**
     * The isExplicit flag decides whether the tag wraps a complete inner value or replaces the
     * inner value's own tag.
     */
    public DerValue parseContextSpecific(TaggedHeader taggedObject, boolean isExplicit) {

        // 128 is the context-specific tag class
        if (128 == taggedObject.tagClass) {

            DerValue object;
            int tagNumber = taggedObject.tagNumber;
            DerDecoder asn1In = taggedObject.decoder;

                if (isExplicit) {

                    // An explicit tag must enclose its content, so only a constructed encoding is
                    // accepted and read as one whole value.
                    if (taggedObject.isConstructed()) {

                        object = asn1In.readValue();
                        checkType(object);
                    } else {

                        Throws.illegalState("object explicit - implicit expected.");
                        return null;
                    }
                } else {
                    // tag 1 is BOOLEAN
                    if (1 == tagNumber) {

                        Throws.illegalState("object explicit - implicit expected.");
                        return null;
                    }
                    // An implicit tag is read as a plain value, then special-cased below by the
                    // universal tag number it stands for.
                    object = asn1In.readValue();

                    switch (tagNumber) {
                        // OCTET STRING
                        case 4:
                        {
                            // Implicit OCTET STRING content goes to whichever rejection hook
                            // matches its encoding form, so subclasses can handle each form
                            // separately.
                            if (object instanceof ConstructedEncoding) {

                                object = unexpectedConstructed((ConstructedEncoding)object);
                            } else {

                                object = unexpectedPrimitive((PrimitiveEncoding)object);
                            }
                            break;
                        }
                        // BIT STRING
                        case 3:
                            // BIT STRING content is first re-decoded as constructed, so only the
                            // constructed hook ever sees it.
                            object = unexpectedConstructed(taggedObject.decodeAsConstructed(object));
                            break;
                        default:
                            checkType(object);
                            break;
                    }
                }

            // This final check covers the explicit path and any value a subclass hook returned in
            // place of throwing.
            checkType(object);
            return object;
        } else {
            Throws.illegalState("this method only valid for CONTEXT_SPECIFIC tags");
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {

        // A kind of 0 means two visitors are equal only when they are the same instance.
        switch (kind) {
            case 0:
                return this == obj;
        }
        return super.equals(obj);
    }

}
