package app.vpn.manager

import app.settings.model.ConnectionStatus
import app.vpn.cstp.CstpVpnEngine
import com.valdero.R
import com.valdero.vpn.api.VpnConnectionState
import com.valdero.vpn.service.NativeVpnService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Loads settings once, so every attempt in this loop uses the same snapshot, even if settings
 * change mid-loop.
 */
internal suspend fun NativeVpnService.vpnConnectLoop() = coroutineScope {
    val s = settings.settingsFlow.first()
    profileName = getString(R.string.app_name)
    wantsDtls = s.useDtls
    var backoff = 0L
    var retries = 0
    while (true) {
        if (!isActive || userRequestedStop) break

        // Без сети не подключаемся: ждём и проверяем снова.
        // Бэк-офф здесь НЕ трогаем: «не было сети» — не наша ошибка.
        if (!hasActiveNetwork()) {
            manager.setState(VpnConnectionState.Reconnecting)
            delay(3_000)
            continue
        }

        // Порядковый номер попытки — первая строка каждой новой попытки, чтобы
        // было видно её границу в логе.
        logger.newAttempt()

        // Сбрасываем для ЭТОЙ попытки. Успешная сессия обнуляет бэк-офф и
        // счётчик попыток.
        sessionEstablished = false

        logger.logInfo(
            "NativeVpnService",
            "Connect requested: server=${s.server}:${s.port} " +
                "login=${maskLogin(s.login)} " +
                "split=${s.splitTunnel.mode} " +
                "savedGroup=${s.savedGroupDisplayName ?: "none"} " +
                "askGroup=${s.askGroupEveryTime}"
        )

        val passwordForEngine: CharArray? = null
        val config = manager.buildConnectionConfig(passwordForEngine)
        if (config == null) {
            manager.setState(
                VpnConnectionState.Error(
                    code = "E_NO_CREDENTIALS",
                    userMessage = getString(R.string.err_password_not_saved),
                    technicalMessage = "No saved credentials"
                )
            )
            unregisterNetworkMonitor()
            finish()
            return@coroutineScope
        }

        val engine = engineProvider.get()
        this@vpnConnectLoop.engine = engine
        // Starts as ERROR, so if the collector never reports a state, the reconnect log shows
        // reason=ERROR.
        val lastState = Ref.ObjectRef<ConnectionStatus>().apply { element = ConnectionStatus.ERROR }
        // Сборщик состояний движка и watchdog живут только в пределах этой попытки.
        val engineCollector = launch(start = CoroutineStart.UNDISPATCHED) {
            collectEngineEvents(engine, lastState, this@vpnConnectLoop, s)
        }
        val engineWatcher = launch {
            watchdog(this, this@vpnConnectLoop, engine)
        }
        // Catching the exception means a throwing engine still goes through the stop and backoff
        // logic below, instead of ending the whole loop.
        val runResult = runCatching { (engine as CstpVpnEngine).run(config, this@vpnConnectLoop) }
        runResult.exceptionOrNull()?.let { e ->
            logger.logError("NativeVpnService", "engine.run threw", e)
        }
        // Both helpers are cancelled only after run returns, so they never outlive the attempt
        // they belong to.
        engineWatcher.cancel()
        engineCollector.cancel()

        // A user stop is checked before autoReconnect, so a manual disconnect always ends the
        // loop.
        if (userRequestedStop || lastState.element == ConnectionStatus.USER_REQUESTED) break
        if (!s.autoReconnect) {
            logger.logInfo("NativeVpnService", "autoReconnect выключен — остановка после разрыва")
            break
        }

        // ── бэк-офф: считает только неудачные попытки ───────────────────
        // Успешная сессия обнуляет бэк-офф и счётчик; неудачная попытка
        // увеличивает счётчик. Ограниченный режим (unlimitedReconnect=false)
        // после исчерпания лимита попыток останавливается.
        if (sessionEstablished) {
            backoff = 0L
            retries = 0
        } else {
            retries++
        }
        // coerceAtLeast(1) makes a limit of 0 or less behave as 1, so a limited loop stops after
        // the first failed attempt.
        if (!s.unlimitedReconnect && retries >= s.reconnectAttempts.coerceAtLeast(1)) {
            logger.logInfo(
                "NativeVpnService",
                "Лимит попыток переподключения (${s.reconnectAttempts}) " +
                    "достигнут — остановка"
            )
            break
        }
        manager.setState(VpnConnectionState.Reconnecting)

        // Растущий бэк-офф, если сеть есть, фиксированная пауза, если её нет.
        val online = hasActiveNetwork()
        val delayMs = if (online) {
            // Adds 2 s per failure, capped at 20 s. From 0 this gives 2000, 4000 and so on up to
            // 20000 ms. The 1 s floor never binds, since the value is at least 2000 after adding.
            backoff = (backoff + 2_000L).coerceIn(1_000L, 20_000L)
            backoff
        } else {
            4_000L
        }

        logger.logInfo(
            "NativeVpnService",
            "Reconnect in ${delayMs}ms (reason=${lastState.element} " +
                "net=$online established=$sessionEstablished)"
        )

        delay(delayMs)
    }

    // Reached on every break. Only the missing-credentials path returns early, and it does its own
    // cleanup.
    unregisterNetworkMonitor()
    finish()
}
