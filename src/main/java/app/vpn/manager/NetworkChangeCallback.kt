/*
 * A network callback whose behaviour depends on kind. For kind 0 it keeps a NativeVpnService's set
 * of underlying networks and chooses the active one, then triggers a reconnect or closes engine
 * sockets as networks appear and vanish. For kind 1 it refreshes a WorkManager network constraint
 * tracker when capabilities change. Any other non-zero kind refreshes that tracker only on loss.
 * Other combinations fall through to the base callback.
 */
package app.vpn.manager

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.vpn.cstp.CstpVpnEngine
import com.valdero.vpn.service.NativeVpnService

/**
 * Колбэк изменений сети: kind 0 — underlying-сети VPN-сервиса, иначе — трекер состояния сети.
 */
class NetworkChangeCallback(
    private val kind: Int,
    private val target: Any,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        when (kind) {
            0 -> {
                val s = target as NativeVpnService
                // After the user asks to stop, network events are ignored, so nothing reconnects a
                // tunnel that is being stopped.
                if (s.userRequestedStop) {
                    return
                }
                // Emptiness is captured before the add, which lets wasEmpty tell a restored
                // connection apart from an extra network.
                val wasEmpty = s.underlyingNetworks.isEmpty()
                s.underlyingNetworks.add(network)
                // The very first network only selects the active network and triggers no switch.
                if (!s.hadNetworkEver) {
                    s.hadNetworkEver = true
                    s.activeUnderlying = s.bestNetwork()
                    s.logger.logInfo(
                            "NativeVpnService",
                            "Underlying network available (initial, unmetered=${
                                s.isUnmetered(
                                    network,
                                )
                            })",
                        )
                } else if (wasEmpty) {
                    // была ПУСТАЯ связь, теперь сеть снова есть — переподключаем.
                    s.activeUnderlying = s.bestNetwork()
                    s.logger.logInfo(
                            "NativeVpnService",
                            "Underlying network restored → reconnect",
                        )
                    s.triggerNetSwitch()
                } else {
                    // Сеть уже есть: переключаемся, только если лучшая сеть unmetered, а текущая — нет.
                    val best = s.bestNetwork()
                    val cur = s.activeUnderlying
                    // Example: current network A is metered and an unmetered B appears. If
                    // bestNetwork returns B, the service moves to B and reconnects. If best is
                    // null or equals A, or A is already unmetered, nothing changes. A null current
                    // counts as metered.
                    if (best != null && best != cur && s.isUnmetered(best) &&
                            !(cur?.let(s::isUnmetered) ?: false)
                    ) {
                        s.activeUnderlying = best
                        s.logger.logInfo(
                                "NativeVpnService",
                                "Появилась быстрая сеть (unmetered) поверх текущей → reconnect на неё",
                            )
                        s.triggerNetSwitch()
                    }
                }
            }

            else -> super.onAvailable(network)
        }
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        when (kind) {
            1 -> {
                androidx.work.Logger.get()
                capabilities.toString()
                // The tracker's state is replaced by a fresh system read, not built from the
                // callback's arguments.
                val tracker = target as androidx.work.impl.constraints.trackers.ConstraintTracker<androidx.work.impl.constraints.NetworkState>
                tracker.state = tracker.readSystemState()
            }

            else -> super.onCapabilitiesChanged(network, capabilities)
        }
    }

    override fun onLost(network: Network) {
        when (kind) {
            0 -> {
                val s = target as NativeVpnService
                if (s.userRequestedStop) {
                    return
                }
                s.underlyingNetworks.remove(network)
                // The count is read after removal. Removing a network that was never added leaves
                // it unchanged.
                val remaining = s.underlyingNetworks.size
                // если ушла активная сеть — выбираем лучшую из оставшихся.
                if (network == s.activeUnderlying) {
                    s.activeUnderlying = s.bestNetwork()
                }
                // With no networks left, only the engine's sockets are closed. The next
                // onAvailable then sees wasEmpty and triggers the net switch.
                if (remaining == 0) {
                    // Сетей не осталось — закрываем сокеты движка.
                    s.logger.logInfo(
                            "NativeVpnService",
                            "Underlying network lost (remaining=0) → drop transport",
                        )
                    s.engine?.let { (it as CstpVpnEngine).closeSockets() }
                } else {
                    s.logger.logInfo(
                            "NativeVpnService",
                            "Underlying network lost (remaining=$remaining) — оставляем туннель, есть другая сеть",
                        )
                }
            }

            else -> {
                androidx.work.Logger.get()
                val tracker = target as androidx.work.impl.constraints.trackers.ConstraintTracker<androidx.work.impl.constraints.NetworkState>
                // The tracker state is re-read from the system, as in onCapabilitiesChanged.
                tracker.state = tracker.readSystemState()
            }
        }
    }
}
