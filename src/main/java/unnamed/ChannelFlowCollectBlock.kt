/*
 * Collects a channel-based flow: it builds a channel from the owner's capacity and overflow
 * settings, starts a producer coroutine to fill it, and then emits everything received from it to
 * the collector.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart

class ChannelFlowCollectBlock(
    private val collector: FlowCollector<Any?>,
    private val owner: ChannelFlow<Any?>,
) {
    suspend fun invoke(scope: CoroutineScope) {
        val ccContext: CoroutineContext = owner.context
        val curCapacity: Int = owner.capacity
        val ccOnBufferOverflow: BufferOverflow = owner.onBufferOverflow
        val produceBlock: suspend ProducerCoroutine<Any?>.() -> Unit = owner.ProducerCollectBlock(null)
        // An optional channel capacity (-3) falls back to the default buffered capacity (-2).
        val channel: Channel<Any?> = Channel(capacity = if (curCapacity == -3) -2 else curCapacity, onBufferOverflow = ccOnBufferOverflow, onUndeliveredElement = null)
        // The producer's context merges the caller's scope with the owner's context.
        val ccDownstream: ProducerCoroutine<Any?> = ProducerCoroutine(newCoroutineContext(scope, ccContext), channel)
        // ATOMIC start keeps the producer from being cancelled before it begins running.
        CoroutineStart.ATOMIC.invoke(produceBlock, ccDownstream, ccDownstream)
        return emitAllImpl(collector, ccDownstream, true)
    }
}
