/*
 * Function reference to FlowCollector.emit. It takes three arguments, collector, value and
 * continuation, and returns whatever emit returns.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class EmitReference extends FunctionRef implements TriFunction {
    public static final EmitReference INSTANCE = new EmitReference();

    public EmitReference() {
        // Hands FunctionRef the arity 3, the owner class, the method name and its JVM descriptor.
        super(3, FlowCollector.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
    }

    @Override
    public Object invoke(Object collector, Object value, Object continuation) {
        // Casts the untyped arguments and forwards them; a collector or continuation of the wrong
        // type throws ClassCastException.
        return invoke((FlowCollector) collector, value, (Continuation) continuation);
    }

    public final Object invoke(FlowCollector flowCollector, Object value, Continuation<? super UnitValue> continuation) {
        return flowCollector.emit(value, continuation);
    }
}
