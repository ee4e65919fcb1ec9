package app.vpn.cstp

import app.settings.model.TunnelConfig
import javax.net.ssl.SSLSocket

/** A socket on which CONNECT succeeded, with the tunnel settings the gateway answered. */
class TunnelHolder(val socket: SSLSocket, val config: TunnelConfig)
