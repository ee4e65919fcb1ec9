/*
 * Same as CollectLocal except that it uses a kind-1 PendingCollector.
 */
package app.vpn.events

import androidx.compose.runtime.MutableState

class CollectRemote(private val local: EventSource, private val remote: MutableState<List<Event>>) {
    suspend fun collect() {
        val userState = ArrayList<Event>()
        local.eventSource().collect(PendingCollector(userState, remote, 1))
    }
}
