/*
 * Sends every event from the source to a kind-0 PendingCollector, giving it a fresh list and the
 * remote state, and suspends until the flow ends.
 */
package app.vpn.events

import androidx.compose.runtime.MutableState

class CollectLocal(private val local: EventSource, private val remote: MutableState<List<Event>>) {
    suspend fun collect() {
        val userState = ArrayList<Event>()
        local.eventSource().collect(PendingCollector(userState, remote, 0))
    }
}
