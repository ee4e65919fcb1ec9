package app.util

import android.util.Log
import java.net.URL

/**
 * The target of a redirect, resolved against the address that answered; null when the Location
 * header is missing or unusable, or when it leads to another protocol or host.
 */
fun resolveRedirectLocation(from: String, location: String?): String? {
    if (location.isNullOrBlank()) {
        Log.w("UpdateKit", "redirect without a Location header")
        return null
    }
    // An unparsable origin gives null without a log line.
    val origin = runCatching { URL(from) }.getOrNull() ?: return null
    val target = runCatching { URL(origin, location) }.getOrNull()
    if (target == null) {
        Log.w("UpdateKit", "unusable redirect address")
        return null
    }
    // Only protocol and host are compared; a different port on the same host is accepted.
    if (!target.protocol.equals(origin.protocol, ignoreCase = true) || !target.host.equals(origin.host, ignoreCase = true)) {
        Log.e("UpdateKit", "redirect to another protocol or host refused")
        return null
    }
    return target.toString()
}
