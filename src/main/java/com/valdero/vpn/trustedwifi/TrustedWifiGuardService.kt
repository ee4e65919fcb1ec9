package com.valdero.vpn.trustedwifi

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.net.wifi.WifiInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.valdero.vpn.R
import com.valdero.vpn.api.VpnConnectionState

import app.vpn.manager.isTunnelActive
import compat.ForegroundCompat
import app.credentials.CredentialStore
import app.logging.Logger
import app.settings.GroupRepository
import app.vpn.manager.VpnConnectionManager
import util.CountryFlagText

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Foreground-сторож списка «доверенных» Wi-Fi.
 *
 * Слушает изменения Wi-Fi через [android.net.ConnectivityManager.registerNetworkCallback].
 * Когда текущий SSID попадает в список доверенных — гасит туннель. Когда SSID
 * вне списка — поднимает туннель обратно (если VPN-consent уже получен
 * и есть учётные данные).
 *
 * Функционал:
 *   • Работает, пока включена настройка [AppSettings.trustedWifiEnabled].
 *   • Foreground-сервис на время действия настройки.
 *
 * Безопасность:
 *   • Если настройка выключена, сторож останавливает сам себя.
 *   • SSID читается через [android.net.TransportInfo].
 *   • При смене SSID действие идемпотентно — пока юзер стоит «домашней»
 *     сети, мы не дёргаем туннель туда-сюда.
 */
@AndroidEntryPoint
class TrustedWifiGuardService : Hilt_TrustedWifiGuardService() {

    @Inject
    lateinit var settings: GroupRepository

    @Inject
    lateinit var manager: VpnConnectionManager

    @Inject
    lateinit var credentials: CredentialStore

    @Inject
    lateinit var logger: Logger

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    @Volatile
    private var currentSsid: String? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ensureForeground()
        ensureCallback()
        // Стартовая сверка — вдруг SSID уже известен.
        currentSsid = CountryFlagText.currentSsid(this)
        scope.launch { reconcile("start") }
        // START_STICKY asks the system to recreate the service after it is killed; reconcile then
        // stops it again if the option is off.
        return START_STICKY
    }

    override fun onDestroy() {
        val cb = networkCallback
        if (cb != null) {
            runCatching {
                getSystemService(ConnectivityManager::class.java)
                    ?.unregisterNetworkCallback(cb)
            }
        }
        networkCallback = null
        // Cancelling the scope drops reconcile passes still queued on the mutex after the service
        // is gone.
        scope.cancel()
        super.onDestroy()
    }

    private fun ensureForeground() {
        val manager = getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.trusted_wifi_channel_name),
                    NotificationManager.IMPORTANCE_MIN,
                ).apply { setShowBadge(false) },
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.trusted_wifi_notif_title))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setShowWhen(false)
            .build()
        // From Android 14 a foreground service type must be given, which ForegroundCompat handles;
        // older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundCompat.startForeground(
                this,
                notification,
                NOTIF_ID,
            )
        } else {
            @Suppress("DEPRECATION")
            startForeground(NOTIF_ID, notification)
        }
    }

    private fun ensureCallback() {
        // onStartCommand runs on every start request; this guard keeps a single registered
        // callback.
        if (networkCallback != null) return
        val cm = getSystemService(ConnectivityManager::class.java) ?: return
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        val callback = WifiNetworkCallback(cm)
        // Stored before registering so onDestroy can unregister it; a registration failure is
        // swallowed and leaves the field set.
        networkCallback = callback
        runCatching { cm.registerNetworkCallback(request, callback) }
    }

    /**
     * Применяет правило «VPN ON вне доверенных». Срабатывает на каждое событие
     * сети (onAvailable/onLost/onCapabilitiesChanged) и при старте сервиса.
     *
     * Правило:
     *   1. Если настройка выключена — останавливаем сторож.
     *   2. Настройки читаются внутри мьютекса.
     *   3. Если SSID в доверенном списке — гасим туннель, если он подключён
     *      или подключается.
     *   4. Если SSID вне — поднимаем туннель в DISCONNECTED-состоянии при наличии
     *      VPN-consent и учётных данных; без VPN-consent только логируем.
     */
    private suspend fun reconcile(reason: String) {
        // Callbacks launch reconcile concurrently; the mutex makes each pass read settings, SSID
        // and state and act on them without another pass interleaving, so two passes cannot both
        // start or stop the tunnel.
        mutex.withLock {
            val appSettings = settings.groups.first()
            // Turning the option off makes the next pass stop the service itself; stopForeground
            // is wrapped because it may throw if foreground was never entered.
            if (!appSettings.trustedWifiEnabled) {
                logger.logInfo("TrustedWifiGuard", "Опция выключена — останавливаем сторож")
                runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
                stopSelf()
                return@withLock
            }
            val ssid = currentSsid
            // A null SSID (no Wi-Fi or unreadable SSID) is never trusted, so it falls into the
            // branch that may raise the tunnel.
            val isTrusted = ssid != null && appSettings.trustedWifiSsids.contains(ssid)
            val state = manager.state.value
            logger.logInfo(
                "TrustedWifiGuard",
                "reconcile($reason): ssid=${ssid ?: "—"} доверенная=$isTrusted " +
                    "состояние=${state::class.simpleName}",
            )
            when {
                isTrusted -> {
                    // Stops only a tunnel that is connected or connecting, so repeated events on a
                    // trusted network cause no repeated stopTunnel calls.
                    if (state is VpnConnectionState.Connected ||
                        isTunnelActive(state)
                    ) {
                        logger.logInfo(
                            "TrustedWifiGuard",
                            "Доверенная Wi-Fi «$ssid» → выключаем VPN",
                        )
                        manager.stopTunnel()
                    }
                    // Иначе туннель не поднят — действий не нужно.
                }
                else -> {
                    // SSID не в списке — поднимаем туннель, если он отключён,
                    // есть согласие VpnService и учётные данные.
                    val prepared = VpnService.prepare(manager.appContext) == null
                    val hasCredentials = credentials.hasCredentials()
                    // Starting requires Disconnected, so a tunnel already connecting or connected
                    // is left alone when events repeat on an untrusted network.
                    if (state is VpnConnectionState.Disconnected &&
                        prepared &&
                        hasCredentials
                    ) {
                        logger.logInfo("TrustedWifiGuard", "Не доверенная сеть → включаем VPN")
                        manager.startTunnel()
                    } else if (state is VpnConnectionState.Disconnected && !prepared) {
                        logger.logWarn(
                            "TrustedWifiGuard",
                            "Не доверенная сеть, но нет согласия VpnService.prepare — " +
                                "авто-включение невозможно",
                        )
                    }
                }
            }
        }
    }

    /**
     * Idempotent обработчик сетевых событий — вытаскивает SSID из
     * `networkCapabilities.transportInfo` и зовёт reconcile.
     */
    private inner class WifiNetworkCallback(
        private val cm: ConnectivityManager,
    ) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            updateCurrentSsid(cm, network, capabilities = null)
            scope.launch { reconcile("onAvailable") }
        }

        override fun onLost(network: Network) {
            // Any lost Wi-Fi network clears the SSID, even if another Wi-Fi network is still up.
            currentSsid = null
            scope.launch { reconcile("onLost") }
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            updateCurrentSsid(cm, network, capabilities)
            scope.launch { reconcile("onCapabilitiesChanged") }
        }
    }

    private fun updateCurrentSsid(
        cm: ConnectivityManager,
        network: Network,
        capabilities: NetworkCapabilities?,
    ) {
        // Passed capabilities are preferred; onAvailable passes null, so they are queried, and if
        // that also yields null the SSID is kept.
        val caps = capabilities ?: cm.getNetworkCapabilities(network) ?: return
        // Events from a non-Wi-Fi network leave the last known SSID unchanged.
        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            // Не Wi-Fi — SSID не меняем.
            return
        }
        val info = caps.transportInfo as? WifiInfo
        // Falls back to CountryFlagText.currentSsid when transportInfo carries no WifiInfo.
        currentSsid = info?.let { CountryFlagText.normalizeSsid(it.ssid) }
            ?: CountryFlagText.currentSsid(this)
    }

    companion object {
        const val NOTIF_ID = 4711
        const val CHANNEL_ID = "rkn_trusted_wifi"

        /** Starts the guard as a foreground service; it stops itself when the option is off. */
        fun start(ctx: Context) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, TrustedWifiGuardService::class.java))
        }
    }
}
