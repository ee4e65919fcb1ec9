package app.vpn.engine

/** A VPN protocol engine, made per connection attempt by the service. */
interface VpnEngine {
    /** Ends the session (or the attempt in progress) from any thread. */
    fun disconnect()
}
