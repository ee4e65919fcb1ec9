/*
 * Handles the boot broadcast by reading the first emitted settings value. When trusted Wi-Fi mode
 * is on, it hands control to the guard service. Otherwise it starts the tunnel only if auto-start
 * is enabled, credentials are saved and VPN consent already exists.
 */
package app.vpn.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.net.VpnService
import com.valdero.vpn.service.BootCompletedReceiver
import com.valdero.vpn.trustedwifi.TrustedWifiGuardService
import kotlinx.coroutines.flow.first

internal suspend fun BootCompletedReceiver.onBootCompleted(
    context: Context,
    result: BroadcastReceiver.PendingResult,
) {
    try {
        val appSettings = settings.groups.first()
        // При включённом trusted-Wi-Fi состоянием VPN управляет сторож, а не автозапуск.
        if (appSettings.trustedWifiEnabled) {
            logger.logInfo(
                "Boot",
                "Trusted-wifi включён → запускаем сторож (он решит вкл/выкл VPN)"
            )
            TrustedWifiGuardService.start(context)
            return
        }
        if (appSettings.autoStartOnBoot) {
            if (!credentials.hasCredentials()) {
                logger.logWarn(
                    "Boot",
                    "Auto-start enabled but no saved credentials"
                )
                return
            }
            // A non-null intent from VpnService.prepare means consent is still missing, and
            // granting it needs UI that cannot run at boot.
            if (VpnService.prepare(manager.appContext) != null) {
                logger.logWarn(
                    "Boot",
                    "VPN consent not granted — cannot auto-start"
                )
                return
            }
            logger.logInfo(
                "Boot",
                "Auto-starting VPN after boot"
            )
            manager.startTunnel()
        } else {
            logger
        }
    } finally {
        // The finally block releases the pending broadcast on early returns and on exceptions too.
        result.finish()
    }
}
