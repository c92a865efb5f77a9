/*
 * Suspends until the owner's loader finishes and returns its frame result.
 */
package unnamed

class SuspendInvokeBlock(
    private val owner: FrameOwner<Any?>,
) {
    suspend fun invoke(): FrameResult<out Any?, Any?> {
        return owner.loader().load().await()
    }
}
