/*
 * Adds the trimmed SSID to the trusted list, returning early on empty input, then rereads settings
 * and starts the guard service only if trusted Wi-Fi is enabled.
 */
package app.settings2

import app.settings.AddTrustedSsid
import com.valdero.vpn.trustedwifi.TrustedWifiGuardService
import kotlinx.coroutines.flow.first

class TrustedWifiSaveJob(
    private val input: String,
    private val holder: LoginViewModel
) {
    suspend fun run() {
        val ssid = input.trim()
        if (ssid.isEmpty()) return

        holder.settings.updateGroups(AddTrustedSsid(ssid, null))

        val current = holder.settings.groups.first()
        if (current.trustedWifiEnabled) {
            TrustedWifiGuardService.start(holder.appContext)
        }
    }
}
