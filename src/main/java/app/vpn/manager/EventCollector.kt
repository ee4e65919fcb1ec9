/*
 * A FlowCollector whose untyped fields are cast at emit time according to kind.
 */
package app.vpn.manager

import app.settings.AppSettings
import app.settings.model.ConnectionStatus
import app.settings.model.VpnEvent
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class EventCollector(
    private val output: Any,
    private val input: Any,
    private val source: Any,
    private val kind: Int,
) : FlowCollector<Any?> {

    /**
     * The service turns each event plus the configured server into a status. A null status keeps
     * the ref's previous value, so only non-null statuses overwrite it.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val event = value as VpnEvent
                val server = (source as AppSettings).server
                val st = (input as NativeVpnService).handleEvent(event, server)
                val ref = output as Ref.ObjectRef<ConnectionStatus?>
                ref.element = st ?: ref.element
            }
            // Kind 0 is the only collector this app builds.
            else -> error("Unknown EventCollector kind $kind")
        }
    }
}
