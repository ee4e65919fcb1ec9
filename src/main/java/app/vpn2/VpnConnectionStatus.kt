package app.vpn2

import app.logging.Logger
import app.settings.AddGroupAction
import app.settings.GroupRepository
import app.vpn.manager.VpnConnectionManager
import app.vpn.manager.isTunnelActive
import com.valdero.vpn.api.VpnConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/** The connection state reduced to the four phases the home screen polls by. */
enum class VpnConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING }

/**
 * Order matters. Connected and Disconnecting are tested before isConnectingState, so they win even
 * if that test also holds for them. Everything else, Error included, maps to DISCONNECTED.
 */
internal fun VpnConnectionState.toStatus(): VpnConnectionStatus = when {
    this is VpnConnectionState.Connected -> VpnConnectionStatus.CONNECTED
    this == VpnConnectionState.Disconnecting -> VpnConnectionStatus.DISCONNECTING
    isConnectingState(this) -> VpnConnectionStatus.CONNECTING
    else -> VpnConnectionStatus.DISCONNECTED
}

/** True while a connection attempt is under way (neither idle, connected, failed nor stopping). */
internal fun isConnectingState(state: VpnConnectionState): Boolean = isTunnelActive(state)

/** True once the connection has ended, by a normal disconnect or by an error. */
internal fun isDisconnectedState(state: VpnConnectionState): Boolean =
    state is VpnConnectionState.Disconnected || state is VpnConnectionState.Error

/**
 * Emits once per upstream state, so two connecting steps in a row give two CONNECTING values.
 */
internal val VpnConnectionManager.statusFlow: Flow<VpnConnectionStatus>
    get() = state.map { it.toStatus() }

/** Pairs each value with the one before it (null for the first). */
internal fun <T> Flow<T>.withPrevious(): Flow<Pair<T?, T>> = flow {
    // previous is local to each collection, so every collector starts from null.
    var previous: T? = null
    collect { value ->
        emit(previous to value)
        previous = value
    }
}

internal fun VpnConnectionManager.setSavedGroupName(groupId: String?) {
    savedGroupName = groupId
}

/** Drops the one-shot group chosen for the last connection, so the next connect uses the saved group. */
internal fun VpnConnectionManager.clearToken() {
    savedGroupName = null
}

/** Saves [groupId] / [groupLabel] as the group to use for [server]. */
internal suspend fun GroupRepository.saveGroup(server: String, groupId: String, groupLabel: String) {
    updateGroups(AddGroupAction(this, server, groupId, groupLabel))
}

/**
 * Messages sent through d are written by logWarn, so they appear at warn level.
 */
internal fun Logger.d(tag: String, message: String) = logWarn(tag, message)
