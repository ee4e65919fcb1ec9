package app.vpn.manager

/** The name the setup and diagnostics code gives the connection manager. */
typealias ConnectionManager = VpnConnectionManager
