/*
 * Collects each event of the engine's flow through an EventCollector of kind 0, which writes the
 * resulting statuses into output. The engine must be a CstpVpnEngine, or the cast throws.
 */
package app.vpn.manager

import app.settings.AppSettings
import app.settings.model.ConnectionStatus
import app.vpn.cstp.CstpVpnEngine
import app.vpn.engine.VpnEngine
import com.valdero.vpn.service.NativeVpnService
import kotlin.jvm.internal.Ref

internal suspend fun collectEngineEvents(
    engine: VpnEngine,
    output: Ref.ObjectRef<ConnectionStatus>,
    service: NativeVpnService,
    settings: AppSettings,
) {
    (engine as CstpVpnEngine).eventFlow.collect(
        EventCollector(output, service, settings, 0),
    )
}
