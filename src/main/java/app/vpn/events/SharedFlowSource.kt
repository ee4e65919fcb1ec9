/*
 * Broadcasts events to current collectors without replay, so events emitted while nobody collects
 * are lost. Each slow collector buffers up to 16 events and drops the oldest when full, so emit
 * never suspends.
 */
package app.vpn.events

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Event source backed by a shared flow. */
class SharedFlowSource : EventSource {
    private val events: MutableSharedFlow<Event> = MutableSharedFlow(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override fun eventSource(): Flow<Event> = events
    suspend fun emitEvent(event: Event) = events.emit(event)

    fun tryEmitEvent(event: Event) {
        events.tryEmit(event)
    }
}
