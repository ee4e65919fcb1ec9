package app.vpn2

import com.valdero.vpn.api.VpnConnectionState

/**
 * Picks the body from the connection state. Connected and Error each get their own content; any
 * other state, including null, draws nothing.
 */
class VpnStateContent(val connectionState: VpnConnectionState?, val uiState: ConnectionUiState, val onPrimaryClick: Y2.a_2, val onSecondaryClick: Y2.a_2) : Y2.f_2 {
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        o as q.q_2
        val composer = o1 as O.q_2
        (o2 as Number).toInt()
        val state = connectionState
        if (state is VpnConnectionState.Connected) {
            composer.U(394938736)
            ConnectedContent(uiState, state, composer, 0)
            composer.r(false)
        } else if (state is VpnConnectionState.Error) {
            composer.U(394941221)
            ErrorContent(state, onPrimaryClick, onSecondaryClick, composer, 0)
            composer.r(false)
        } else {
            // An empty group is still started and closed, so the group structure stays the same
            // for the states that show nothing.
            composer.U(394943571)
            composer.r(false)
        }
        return L2.x_2.a
    }
}
