/*
 * Immutable snapshot of addressing, DNS, routing, MTU and timer settings for a tunnel. Changes are
 * made by copying, as withDefaultMtu does.
 */
package app.settings.model

public data class TunnelConfig(
    public val assignedAddress: String,
    public val assignedNetmask: String?,
    public val assignedPrefixLength: Int,
    public val dnsServers: List<String>,
    public val searchDomains: List<String>,
    public val includeRoutes: List<ServerAddress>,
    public val excludeRoutes: List<ServerAddress>,
    public val defaultRouteToTunnel: Boolean,
    public val mtu: Int,
    public val dpdSeconds: Int,
    public val keepaliveSeconds: Int,
    public val sessionCookiePresent: Boolean,
    public val dtlsAvailable: Boolean,
) {
    public companion object {
        /**
         * Static for Java callers; returns a copy that differs only in mtu, which becomes 1300 (an
         * input mtu of 1400 yields 1300), leaving the argument unchanged.
         */
        @JvmStatic
        public fun withDefaultMtu(config: TunnelConfig): TunnelConfig {
            return config.copy(mtu = 1300)
        }
    }
}
