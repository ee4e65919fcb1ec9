/*
 * Holds one immutable snapshot of every user setting, which GroupRepository builds from stored
 * preferences with a default for each missing key.
 */
package app.settings

import app.settings.model.SplitTunnelConfig

data class AppSettings(
    val setupCompleted: Boolean,
    val login: String,
    val server: String,
    val port: Int,
    val tunnelGroup: String,
    val splitTunnel: SplitTunnelConfig,
    val showSystemApps: Boolean,
    val savedGroupId: String?,
    val savedGroupDisplayName: String?,
    val askGroupEveryTime: Boolean,

    @JvmField val autoReconnect: Boolean,
    val unlimitedReconnect: Boolean,
    @JvmField val reconnectAttempts: Int,
    @JvmField val reconnectDelaySeconds: Int,

    @JvmField val useDtls: Boolean,
    val forceDtls: Boolean,
    @JvmField val connectTimeoutSeconds: Int,

    @JvmField val requireBiometric: Boolean,
    @JvmField val hideInRecents: Boolean,
    @JvmField val blockScreenshots: Boolean,
    @JvmField val autoStartOnBoot: Boolean,
    val themeMode: ThemeMode,
    val showAdvancedInfo: Boolean,
    val checkUpdates: Boolean,
    val trustedWifiEnabled: Boolean,
    val trustedWifiSsids: Set<String>
)
