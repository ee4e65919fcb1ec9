/*
 * Casts the event to Established and passes it, with the version, to the service's onEstablished.
 */
package app.vpn.manager

import app.settings.model.Established
import app.settings.model.VpnEvent
import com.valdero.vpn.service.NativeVpnService

internal suspend fun NativeVpnService.establishedContinuation(
    e: VpnEvent,
    ver: String,
) {
    onEstablished(e as Established, ver)
}
