package util

import android.content.Context
import android.net.wifi.WifiManager

/**
 * Network text helpers: the current Wi-Fi SSID and IPv4 addresses as numbers.
 */
object CountryFlagText {
    /** What the platform reports when the SSID is hidden from the app or there is none. */
    private const val UNKNOWN_SSID = "<unknown ssid>"

    /**
     * The SSID of the Wi-Fi network the device is on, or null when there is none or the app may
     * not read it (location permission missing).
     */
    fun currentSsid(context: Context): String? {
        val wifi = context.applicationContext.getSystemService(WifiManager::class.java) ?: return null
        // Deprecated from API 31, yet it still reports the current network.
        @Suppress("DEPRECATION")
        val info = wifi.connectionInfo ?: return null
        return normalizeSsid(info.ssid)
    }

    /** Drops the quotes the platform puts around UTF-8 SSIDs; an unknown or blank SSID is null. */
    fun normalizeSsid(raw: String?): String? {
        var ssid = raw?.trim() ?: return null
        // The length test keeps a lone quote character as it is; "\"home\"" becomes home.
        if (ssid.length >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length - 1)
        }
        // Tested after unquoting, so a quoted empty SSID is null as well.
        if (ssid.isEmpty() || ssid == UNKNOWN_SSID) return null
        return ssid
    }

    /** A dotted IPv4 address as an unsigned 32-bit value; throws on anything else. */
    fun ipv4ToLong(ip: String): Long {
        val parts = ip.trim().split(".")
        require(parts.size == 4) { "Not an IPv4 address: $ip" }
        return parts.fold(0L) { acc, part ->
            val octet = part.toInt()
            require(octet in 0..255) { "Not an IPv4 address: $ip" }
            (acc shl 8) or octet.toLong()
        }
    }
}
