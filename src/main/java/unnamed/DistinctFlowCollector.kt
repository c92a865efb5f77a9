package unnamed

import kotlin.jvm.internal.Ref

class DistinctFlowCollector(
    private val distinct: DistinctFlowImpl<Any?, Any?>,
    private val previous: Ref.ObjectRef<Any?>,
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val keyValue: Any? = distinct.keySelector(value)
        // While previous holds NotSet, no comparison is made, so the value passes.
        if (if (previous.element !== NotSet) distinct.areEquivalent(previous.element, keyValue) else false) return
        // Skipped values never reach this line, so previous always holds the last forwarded key.
        previous.element = keyValue
        return downstream.emit(value)
    }
}
