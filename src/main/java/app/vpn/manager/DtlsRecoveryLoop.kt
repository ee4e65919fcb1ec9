/*
 * Tries to win back DTLS: for each recovery delay in turn it waits, quits as soon as the user
 * stops or DTLS is active, and closes the engine's sockets to force a reconnect only while a
 * network exists.
 */
package app.vpn.manager

import app.settings.model.TransportType
import app.vpn.cstp.CstpVpnEngine
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.delay

internal suspend fun NativeVpnService.dtlsRecoveryLoop() {
    for ((i, delayMs) in NativeVpnService.DTLS_RECOVERY_DELAYS_MS.withIndex()) {
        delay(delayMs)
        // Checked after each wait, so a stop or restored DTLS during a delay ends recovery early.
        if (userRequestedStop || currentTransport == TransportType.DTLS) return

        if (hasActiveNetwork()) {
            logger.logInfo(
                "NativeVpnService",
                "DTLS-recovery: попытка ${i + 1}/${NativeVpnService.DTLS_RECOVERY_DELAYS_MS.size} вернуть DTLS (reconnect)"
            )
            // Переподключаем сессию, чтобы снова попробовать DTLS.
            engine?.let { (it as CstpVpnEngine).closeSockets() }
        }
    }
    // Reached only when every delay passed without returning.
    logger.logInfo(
        "NativeVpnService",
        "DTLS-recovery: попытки исчерпаны — остаёмся на TLS (вероятно, UDP закрыт на этой сети)"
    )
}
