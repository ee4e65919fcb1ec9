/*
 * On a network change it waits 1.5 s for the switch to settle, then, unless the user stopped,
 * closes the engine's sockets to reconnect on the new network.
 */
package app.vpn.manager

import app.vpn.cstp.CstpVpnEngine
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.delay

internal suspend fun NativeVpnService.networkChangeReconnect() {
    delay(1_500) // debounce нестабильного перехода
    if (userRequestedStop) return
    logger.logInfo(
        "NativeVpnService",
        "Смена сети → reconnect (DTLS будет переустановлен на новой сети)"
    )
    // Переподключаем сессию под новую сеть.
    engine?.let { (it as CstpVpnEngine).closeSockets() }
}
