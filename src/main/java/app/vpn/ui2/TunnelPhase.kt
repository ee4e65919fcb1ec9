package app.vpn.ui2

/** What the connect button shows: the tunnel's phase as the user sees it. */
sealed interface TunnelPhase {
    /**
     * Only Error carries data: the text to show.
     */
    data object Disconnected : TunnelPhase
    data object Connecting : TunnelPhase
    data object Connected : TunnelPhase
    data object Disconnecting : TunnelPhase
    data class Error(val message: String) : TunnelPhase
}
