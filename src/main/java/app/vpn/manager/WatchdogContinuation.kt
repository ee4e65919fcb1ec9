/*
 * Polls the manager's state every three seconds while the scope is active. Connected, Error and
 * Disconnected end the loop, and group selection and MFA waits are exempt. Any other stage that
 * lasts too long disconnects the engine and sets an E_STAGE_TIMEOUT error.
 */
package app.vpn.manager

import app.vpn.cstp.CstpVpnEngine
import app.vpn.engine.VpnEngine
import com.valdero.vpn.R
import com.valdero.vpn.api.VpnConnectionState
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun watchdog(
    scope: CoroutineScope,
    service: NativeVpnService,
    engine: VpnEngine,
) {
    while (scope.isActive) {
        delay(3_000)
        val manager = service.manager
        val state = manager.state.value
        // Терминальные состояния — выходим.
        when (state) {
            is VpnConnectionState.Connected,
            is VpnConnectionState.Error,
            is VpnConnectionState.Disconnected,
            -> { return }
            // Ожидание выбора группы или ввода MFA по времени не ограничивается.
            is VpnConnectionState.WaitingForGroupSelection,
            is VpnConnectionState.WaitingForMfa,
            -> continue
            else -> {}
        }
        // Для остальных этапов — таймаут с момента последней смены состояния.
        val stageMs = System.currentTimeMillis() - manager.lastStateChangeTime
        // Example: a stage last changed 43 s ago passes the check. Three seconds later, at 46 s,
        // it exceeds 45 000 ms and fires. A stall is therefore caught between 45 and 48 seconds
        // after the last state change.
        var stallTimeout = 45_000L
        if (stageMs > stallTimeout) {
            service.logger.logError(
                    "NativeVpnService",
                    "WATCHDOG: этап '${manager.stateName}' завис на ${stageMs}мс → ошибка",
                    null,
                )
            (engine as CstpVpnEngine).disconnect()
            // The engine is disconnected before the error state is set, and the method returns so
            // the error is raised only once.
            manager.setState(
                VpnConnectionState.Error(
                    "E_STAGE_TIMEOUT",
                    service.getString(R.string.error_stage_timeout, manager.stateName),
                    "Stage ${manager.stateName} stalled ${stageMs}ms",
                ),
            )
            return
        }
    }
}
