package app.vpn.manager

import O.W0_2
import O.o0_2
import app.settings.AppSettings
import app.settings.model.ConnectionStatus
import app.settings.model.VpnEvent
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import r.v0

internal class EventCollector(
    private val output: Any,
    private val input: Any,
    private val source: Any,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 expects output to be Ref of ConnectionStatus, input the service and
                // source the settings; other kinds expect different types and throw on mismatch.
                val event = value as VpnEvent
                val server = (source as AppSettings).server
                val st = (input as NativeVpnService).handleEvent(event, server)
                val ref = output as Ref.ObjectRef<ConnectionStatus?>
                // A null status from handleEvent keeps the previous value, so only real status
                // changes overwrite it.
                ref.element = st ?: ref.element
            }
            else -> {
                // A false value always yields false without consulting the state.
                val running = if (value as Boolean) {
                    val state = input as v0
                    ((source as W0_2<*>).value as (Any?, Any?) -> Any?).invoke(state.a.a(), state.d.value) as Boolean
                } else false
                (output as o0_2<Boolean>).value = running
            }
        }
    }
}
