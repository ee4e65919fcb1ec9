package app.tunnel

import animation.Animatable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow
import readers.StateReader
import runtime.SnapshotFlowBlock
import runtime.State

/**
 * Collects the values read from [scope] and passes each one to a
 * [StateCollector] that updates [provider] inside the given coroutine scope.
 */
class CollectFlowAction(
    private val scope: State,
    private val provider: Animatable
) {
    suspend fun run(scopeArg: CoroutineScope) {
        // The values come from a snapshot flow over the state, so each change to it is emitted to
        // the collector.
        val trampoline = StateReader(scope, 2)
        val flowValue = flow(SnapshotFlowBlock(null, trampoline))
        // Case 0 animates the provider for vertical-only changes and jumps to the new offset
        // otherwise.
        val collector = StateCollector(0, provider, scopeArg)
        // Suspends while the flow is collected, so this holds the calling coroutine until it is
        // cancelled.
        flowValue.collect(collector)
    }
}
