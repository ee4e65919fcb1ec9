package app.vpn.model

import app.settings.model.TunnelConfig
import app.settings.model.VpnGroup
import java.net.DatagramSocket
import java.net.Socket

/** What the engine needs from its host (the VpnService): socket protection, the TUN, user choices. */
interface TunnelHost {
    /**
     * Keeps this socket's traffic off the TUN, so the tunnel does not route through itself.
     * Returns false when that fails.
     */
    fun protect(socket: Socket): Boolean

    /**
     * The same rule for the DTLS datagram socket.
     */
    fun protect(socket: DatagramSocket): Boolean

    /** Builds the TUN interface for [config]; null when it cannot be made. */
    fun establishTun(config: TunnelConfig): TunnelHandle?

    /** Asks the user for a gateway group; null when cancelled. */
    suspend fun requestGroupSelection(groups: List<VpnGroup>, defaultGroupId: String?): String?
}
