/*
 * Computes what is left of a grammar expression after it takes one text token, with nullSet
 * meaning the token cannot be matched there. deriveWithContext stores the token in the shared
 * context field and then visits the expression; every visit method recurses through this same
 * instance and reads that field. visitValue is the only visitor that can turn a leaf into epsilon,
 * when the token accepts the value. Epsilon, attribute, data, list, tag and any-string leaves
 * yield nullSet, while element and reference nodes pass straight through to their content.
 */
package unnamed;

public class ExpressionDeriver implements PatternVisitor
{
    public final ExpressionBuilder factory;
    /**
     * Overwritten by each deriveWithContext call and read by visitValue, so calls on one instance
     * must not overlap.
     */
    public TextToken context;

    public ExpressionDeriver(ExpressionEnvironment factory)
    {
        this.factory = factory.builder;
    }

    public final GrammarExpression deriveWithContext( GrammarExpression exp, TextToken context, boolean specialTreat) {
        this.context = context;
        GrammarExpression newExp = exp.visit(this);
        // The retry runs only when the first pass failed and the caller asked for it.
        if (newExp == GrammarExpression.nullSet && specialTreat) {
            // retry with a copy of the token whose choice is the null set
            ChoiceRule copy = new ChoiceRule(context.owner, context.text, context.context, context.datatype, context.ignorable);
            copy.choice = GrammarExpression.nullSet;
            this.context = copy;
            // A match with the copied token means the failure came from this token itself, so
            // nullSet stands; otherwise exp is returned unchanged, as if the token consumed
            // nothing.
            if (exp.visit(this) != GrammarExpression.nullSet)
                newExp = GrammarExpression.nullSet;
            else
                newExp = exp;
        }
        return newExp;
    }

    @Override
    public final GrammarExpression visitEpsilon() {
        return GrammarExpression.nullSet;
    }

    @Override
    public final GrammarExpression visitNullSet() {
        return GrammarExpression.nullSet;
    }

    @Override
    public final GrammarExpression visitAnyString() {
        return GrammarExpression.nullSet;
    }

    @Override
    public final GrammarExpression visitSequence(SequenceExpression exp) {
        GrammarExpression exp1 = exp.exp1.visit(this);
        GrammarExpression exp2 = exp.exp2;
        // Derive exp1 and keep exp2 as is; only when exp1 can be empty may exp2 take the token
        // instead, with exp1 left behind.
        if (!exp.exp1.isEpsilonReducible())
            return factory.createSequence(exp1, exp2);
        return factory.createChoice(factory.createSequence(exp1, exp2), exp.exp2.visit(this));
    }

    @Override
    public final GrammarExpression visitValue(ValueExpression exp) {
        // An accepted token consumes the whole value, leaving epsilon.
        if (context.accepts(exp))
            return GrammarExpression.epsilon;

        return GrammarExpression.nullSet;
    }

    @Override
    public final GrammarExpression visitAttribute(AttributeExpression exp) {
        return GrammarExpression.nullSet;
    }

    @Override
    public final GrammarExpression visitMixed(MixedExpression exp) {
        // The inner derivative stays wrapped in mixed.
        GrammarExpression exp1 = exp.exp.visit(this);
        return factory.createMixed(exp1);
    }

    @Override
    public final GrammarExpression visitList(ListExpression exp) {
        return GrammarExpression.nullSet;
    }

    @Override
    public final GrammarExpression visitConcur(ConcurExpression exp) {
        // Both branches must take the same token, so each is derived and the results are joined
        // again.
        GrammarExpression exp1 = exp.exp1.visit(this);
        GrammarExpression exp2 = exp.exp2.visit(this);
        return factory.createConcur(exp1, exp2);
    }

    @Override
    public final GrammarExpression visitOneOrMore(OneOrMoreExpression exp) {
        // For one-or-more e the result is e' followed by zero-or-more e: the first repetition
        // takes the token and the others stay untouched.
        GrammarExpression exp1 = exp.exp.visit(this);
        GrammarExpression exp2 = exp.exp;
        return factory.createSequence(exp1, factory.createZeroOrMore(exp2));
    }

    @Override
    public final GrammarExpression visitData(DataExpression exp) {
        return GrammarExpression.nullSet;
    }

    @Override
    public final GrammarExpression visitChoice(ChoiceExpression exp) {
        // The token may match either branch, so both are derived and kept as a choice.
        GrammarExpression exp1 = exp.exp1.visit(this);
        GrammarExpression exp2 = exp.exp2.visit(this);
        return factory.createChoice(exp1, exp2);
    }

    @Override
    public final GrammarExpression visitElement(ElementExpression exp) {
        return exp.exp.visit(this);
    }

    @Override
    public final GrammarExpression visitInterleave(InterleaveExpression exp) {
        // Either side may take the token, giving (a' & b) | (a & b').
        GrammarExpression exp1 = exp.exp1.visit(this);
        GrammarExpression exp2 = exp.exp2;
        return factory.createChoice(factory.createInterleave(exp1, exp2), factory.createInterleave(exp.exp1, exp.exp2.visit(this)));
    }

    @Override
    public final GrammarExpression visitReference(ReferenceExpression exp) {
        return exp.exp.visit(this);
    }

    @Override
    public final GrammarExpression visitTag(TagExpression exp) {
        return GrammarExpression.nullSet;
    }
}
