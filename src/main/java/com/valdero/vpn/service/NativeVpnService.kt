package com.valdero.vpn.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import com.valdero.vpn.R
import com.valdero.vpn.api.VpnConnectionState
import compat.ForegroundCompat
import app.vpn.manager.dtlsRecoveryLoop
import app.vpn.manager.NetworkChangeCallback
import app.vpn.manager.networkChangeReconnect
import app.vpn.manager.vpnConnectLoop
import app.vpn.manager.VpnConnectionManager
import app.vpn.manager.VpnNotificationFactory
import dagger.hilt.android.AndroidEntryPoint
import inventory.AppInventory
import java.time.Instant
import java.util.Collections
import java.util.HashSet
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.logging.Logger
import app.settings.GroupRepository
import routing.IpRange
import util.CountryFlagText
import tunnel.ParcelTunnelHandle
import app.vpn.model.TunnelHandle
import app.vpn.model.TunnelHost
import app.vpn.engine.VpnEngine
import app.vpn.cstp.CstpVpnEngine
import app.settings.model.CertificateInfo
import app.settings.model.ConnectionStatus
import app.settings.model.ErrorCode
import app.settings.model.Established
import app.settings.model.Failed
import app.settings.model.FinishEvent
import app.settings.model.GroupResolvedEvent
import app.settings.model.GroupsReceivedEvent
import app.settings.model.IgnoredEvent
import app.settings.model.MfaRequiredEvent
import app.settings.model.ServerAddress
import app.settings.model.SplitTunnelMode
import app.settings.model.StateChangeEvent
import app.settings.model.TransportSwitchedEvent
import app.settings.model.TransportType
import app.settings.model.TunnelConfig
import app.settings.model.VpnEvent
import app.settings.model.VpnGroup

/**
 * VpnService-обёртка вокруг CstpVpnEngine.
 *
 * Получает fd кастомного VPN-интерфейса через VpnService.Builder
 * и передаёт CstpVpnEngine для работы с пакетами.
 */
@AndroidEntryPoint
class NativeVpnService : Hilt_NativeVpnService(), TunnelHost {

	companion object {
		const val ACTION_CONNECT = "com.valdero.action.CONNECT"
		const val ACTION_DISCONNECT = "com.valdero.action.DISCONNECT"
		private const val TAG = "NativeVpnService"

		/** Дебаунс быстрой смены сети. */
		private const val NET_SWITCH_DEBOUNCE_MS = 4_000L

		/** Задержки между попытками возврата на DTLS. */
		val DTLS_RECOVERY_DELAYS_MS = longArrayOf(
			20_000, 60_000, 120_000, 180_000, 300_000, 300_000, 600_000, 600_000,
			600_000, 600_000
		)

		private const val NET_SWITCH_SETTLE_MS = 1_500L

		private const val STAGE_STALL_MS = 45_000L
	}

	@Inject lateinit var engineProvider: Provider<VpnEngine>
	@Inject lateinit var notifications: VpnNotificationFactory
	@Inject lateinit var manager: VpnConnectionManager
	@Inject lateinit var settings: GroupRepository
	@Inject lateinit var logger: Logger
	@Inject lateinit var appInventory: AppInventory

	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
	var engine: VpnEngine? = null
	@Volatile var profileName: String = ""
	private var connectionJob: Job? = null
	private var dtlsRecoveryJob: Job? = null
	@Volatile var wantsDtls: Boolean = false
	@Volatile var currentTransport: TransportType? = null
	@Volatile var userRequestedStop: Boolean = false
	@Volatile private var currentConfig: TunnelConfig? = null

	/** Whether the current session has reached the established state. */
	@Volatile var sessionEstablished: Boolean = false

	/** WakeLock держит CPU активным на время сессии. */
	private var wakeLock: PowerManager.WakeLock? = null

	/** Underlying-сети, доступные туннелю. */
	val underlyingNetworks: MutableSet<Network> = Collections.synchronizedSet(HashSet<Network>())

	/** Текущий активный underlying. */
	@Volatile var activeUnderlying: Network? = null

	/** Колбэк смены сети (WiFi↔LTE и т.п.) — только при активной VPN-сессии. */
	private var netCallback: ConnectivityManager.NetworkCallback? = null

	/** Была ли сеть доступна с момента регистрации колбэка. */
	@Volatile var hadNetworkEver: Boolean = false

	/** Временная метка последней смены сети для дебаунса. */
	@Volatile private var lastNetSwitchAt: Long = 0L

	override fun onCreate() {
		super.onCreate()
		val ctx = notifications.context
		val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
		// The old channel id is removed, so only this channel remains. runCatching covers the case
		// where it never existed.
		runCatching { nm.deleteNotificationChannel("vpn_status") }

		// MIN importance — уведомление нужно только для foreground-сервиса.
		val ch = NotificationChannel(
			"rkn_status",
			ctx.getString(R.string.vpn_channel_name),
			NotificationManager.IMPORTANCE_MIN
		).apply {
			setShowBadge(false)
			enableLights(false)
			enableVibration(false)
			setSound(null, null)
			lockscreenVisibility = Notification.VISIBILITY_SECRET
		}
		nm.createNotificationChannel(ch)
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		when (intent?.action) {
			ACTION_CONNECT -> startConnection()
			ACTION_DISCONNECT -> stopConnection(ConnectionStatus.USER_REQUESTED)
			else -> logger.logWarn(TAG, "Unknown action: ${intent?.action}")
		}
		// With START_STICKY the system may restart the service with a null intent. That case lands
		// in the warning branch and does not connect.
		return START_STICKY
	}

	override fun onRevoke() {
		logger.logWarn(TAG, "onRevoke() — VPN permission revoked by system/other VPN")
		// This stops with USER_REQUESTED, which sets userRequestedStop and blocks DTLS recovery
		// from starting again.
		stopConnection(ConnectionStatus.USER_REQUESTED)
	}

	override fun onDestroy() {
		// Release WakeLock / unregister NetworkCallback so neither leaks past
		// the service's lifetime, then let the scope die.
		releaseWakeLock()
		unregisterNetworkMonitor()
		// The engine is stopped before the scope is cancelled, so its coroutines are not cut off
		// mid-teardown.
		engine?.disconnect()
		scope.cancel()
		super.onDestroy()
	}

	private fun startConnection() {
		// Повторный CONNECT, пока текущий коннект ещё активен, игнорируем.
		if (connectionJob?.isActive == true) {
			logger.logWarn(TAG, "Connection already active — ignoring duplicate CONNECT (раздел 9.2 ТЗ)")
			return
		}
		// Новое подключение само по себе = «не стоп».
		userRequestedStop = false
		// Foreground is entered before any connect work, because the platform requires it soon
		// after a foreground start.
		promoteToForeground(notifications.buildNotification())
		// Держим CPU PARTIAL-локом на время сессии.
		acquireWakeLock()
		// Следим за сменой сети (WiFi↔LTE).
		registerNetworkMonitor()

		connectionJob = scope.launch { vpnConnectLoop() }
	}

	private fun stopConnection(status: ConnectionStatus) {
		// This flag is set first, so loops still running see the stop before the engine is torn
		// down.
		userRequestedStop = status == ConnectionStatus.USER_REQUESTED
		manager.setState(VpnConnectionState.Disconnecting)
		dtlsRecoveryJob?.cancel()
		dtlsRecoveryJob = null
		// The monitor is removed before disconnect, so a network change during teardown cannot
		// launch a reconnect.
		unregisterNetworkMonitor()
		engine?.disconnect()
		connectionJob?.cancel()
		connectionJob = null
		finish()
	}

	/**
	 * Dispatch an engine event. Returns the status to stop with, or null
	 * when the session goes on.
	 */
	fun handleEvent(event: VpnEvent, serverId: String): ConnectionStatus? {
		when (event) {
			is StateChangeEvent -> manager.setState(event.state)
			is CertificateInfo -> {
				manager.updateServerCert(event)
				logger.logInfo(
					TAG,
					"Server cert: subject=${event.subject} sha256=${event.sha256} trusted=${event.trusted}"
				)
			}
			is MfaRequiredEvent -> manager.setState(VpnConnectionState.WaitingForMfa)
			is GroupsReceivedEvent -> logger.logInfo(
				TAG,
				"VPN groups from gateway: ${event.groups.size} " +
					"[${event.groups.joinToString { it.displayName }}] default=${event.defaultGroupId}"
			)
			is GroupResolvedEvent -> {
				manager.selectedGroup = event.group
				logger.logInfo(TAG, "VPN group resolved: ${event.group.displayName} (auto=${event.auto})")
			}
			is Established -> {
				// The config and the established flag are set synchronously, before onEstablished
				// runs on the scope, so later events already see them.
				currentConfig = event.session.config
				sessionEstablished = true
				evalDtlsRecovery(event.session.transport)
				scope.launch { onEstablished(event, serverId) }
			}
			is TransportSwitchedEvent -> {
				val transport = event.transport
				logger.logInfo(TAG, "Transport switched mid-session → $transport")
				manager.updateTransport(transport)
				evalDtlsRecovery(transport)
			}
			is IgnoredEvent -> Unit
			is Failed -> {
				val code = event.error.code
				manager.setState(VpnConnectionState.Error(code.id, userMessageFor(code), event.error.detail))
				// Non-retryable codes return USER_REQUESTED, the same status a user disconnect
				// uses. Only retryable codes return ERROR.
				return if (event.error.code.retryable) ConnectionStatus.ERROR else ConnectionStatus.USER_REQUESTED
			}
			is FinishEvent -> return event.status
		}
		return null
	}

	/** Запоминает транспорт; вне DTLS запускает попытки вернуться на DTLS. */
	private fun evalDtlsRecovery(transport: TransportType) {
		currentTransport = transport
		// Being back on DTLS ends any recovery loop. Any other transport starts one only if DTLS
		// is wanted and the user has not asked to stop.
		if (transport == TransportType.DTLS) {
			dtlsRecoveryJob?.cancel()
			dtlsRecoveryJob = null
		} else if (wantsDtls && !userRequestedStop) {
			startDtlsRecovery()
		}
	}

	private fun startDtlsRecovery() {
		// This guard keeps at most one recovery loop per service.
		if (dtlsRecoveryJob?.isActive == true) return
		dtlsRecoveryJob = scope.launch { dtlsRecoveryLoop() }
	}

	/**
	 * PARTIAL_WAKE_LOCK без таймаута на время сессии; снимается в [releaseWakeLock].
	 */
	private fun acquireWakeLock() {
		if (wakeLock == null) {
			val pm = getSystemService(PowerManager::class.java) ?: return
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "${packageName}:vpn")
				.apply { setReferenceCounted(false) }
		}
		runCatching {
			if (wakeLock?.isHeld != true) wakeLock?.acquire()
		}.onFailure { logger.logWarn(TAG, "acquire wakelock failed: ${it.message}") }
	}

	private fun releaseWakeLock() {
		runCatching {
			if (wakeLock?.isHeld == true) wakeLock?.release()
		}
	}

	/**
	 * Следим за сетями с интернетом (не VPN) во время активной сессии.
	 */
	private fun registerNetworkMonitor() {
		// An early return keeps a repeated registration from adding a second callback.
		if (netCallback != null) return
		val cm = getSystemService(ConnectivityManager::class.java) ?: return
		// Fresh listener — reset the tracked networks.
		underlyingNetworks.clear()
		hadNetworkEver = false
		val request = NetworkRequest.Builder()
			.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
			.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
			.build()
		netCallback = NetworkChangeCallback(0, this)
		runCatching { cm.registerNetworkCallback(request, netCallback!!) }
	}

	/** Активна ли хоть одна underlying-сеть (или мы не можем это проверить). */
	fun hasActiveNetwork(): Boolean {
		if (underlyingNetworks.isNotEmpty()) return true
		// Колбэк ещё ничего не сообщил — смотрим системный список сетей.
		val cm = getSystemService(ConnectivityManager::class.java) ?: return true
		@Suppress("DEPRECATION")
		return cm.allNetworks.any { net ->
			val caps = cm.getNetworkCapabilities(net) ?: return@any false
			caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
				caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
		}
	}

	/** Prefer an unmetered underlying network, else the first one known. */
	fun bestNetwork(): Network? {
		// Iterating a synchronizedSet needs its own lock, so a copy is taken under it.
		val snapshot = synchronized(underlyingNetworks) { underlyingNetworks.toList() }
		return snapshot.firstOrNull { isUnmetered(it) } ?: snapshot.firstOrNull()
	}

	fun isUnmetered(network: Network?): Boolean {
		if (network == null) return false
		val cm = getSystemService(ConnectivityManager::class.java) ?: return false
		val caps = cm.getNetworkCapabilities(network) ?: return false
		return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
	}

	/** Keeps only the first and last character of a login. */
	fun maskLogin(login: String): String =
		if (login.length <= 2) "*".repeat(login.length) else "${login.first()}***${login.last()}"

	/**
	 * Стоп колбэка + сброс underlying-набора, чтобы колбэк не жил после
	 * завершения сессии.
	 */
	fun unregisterNetworkMonitor() {
		netCallback?.let {
			runCatching {
				getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it)
			}
		}
		netCallback = null
		hadNetworkEver = false
		underlyingNetworks.clear()
		activeUnderlying = null
		lastNetSwitchAt = 0L
	}

	/**
	 * Смена сети: с дебаунсом 4с отменяем возврат на DTLS и запускаем переподключение.
	 */
	fun triggerNetSwitch() {
		val now = System.currentTimeMillis()
		// Switches closer than 4 s to the last accepted one are dropped. lastNetSwitchAt is reset
		// to 0 on unregister, so the first switch of a new session always passes.
		if (now - lastNetSwitchAt < NET_SWITCH_DEBOUNCE_MS) {
			logger.logInfo(TAG, "Смена сети в пределах дебаунса (${NET_SWITCH_DEBOUNCE_MS}мс) — пропускаем")
			return
		}
		lastNetSwitchAt = now
		// Recovery is cancelled before the reconnect is launched, so the two do not race on the
		// engine.
		dtlsRecoveryJob?.cancel()
		dtlsRecoveryJob = null
		scope.launch { networkChangeReconnect() }
	}

	suspend fun onEstablished(event: Established, serverId: String) {
		// Читаем настройки один раз, чтобы посчитать приложения в split tunnel.
		val settings = this.settings.groups.first()

		val packageCount = appInventory.countSplitTunnelApps(
			settings.splitTunnel.mode,
			settings.splitTunnel.selectedPackages,
			settings.showSystemApps
		)

		val cfg = event.session.config

		// Persist the group chosen for this server, if one was selected.
		val selectedGroup = manager.selectedGroup
		if (selectedGroup != null) {
			// A failed save is ignored, so the Connected state is still published.
			runCatching { manager.saveGroup(serverId, selectedGroup) }
		}

		// Prefer the selected group's name, else the saved one.
		val groupLabel = selectedGroup?.displayName ?: settings.savedGroupDisplayName

		manager.setState(VpnConnectionState.Connected(
			connectedAt = Instant.now(),
			serverAddress = serverId,
			assignedAddress = cfg.assignedAddress,
			splitTunnelMode = settings.splitTunnel.mode,
			appsThroughVpn = packageCount,
			groupDisplayName = groupLabel,
			transport = event.session.transport
		))

		// The notification is posted again after the state becomes Connected.
		promoteToForeground(notifications.buildNotification())
	}

	// ────────────── Lifecycle helpers ──────────────

	/**
	 * Promote the service to foreground with [notification].
	 * On API 34+ this goes through [ForegroundCompat].
	 */
	private fun promoteToForeground(notification: Notification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ForegroundCompat.start(this, notification)
		} else {
			@Suppress("DEPRECATION")
			startForeground(/* id = */ 1001, notification)
		}
	}

	private fun stopForegroundCompat() {
		stopForeground(STOP_FOREGROUND_REMOVE)
	}

	fun finish() {
		releaseWakeLock()
		// The Disconnected state is set before the notification is removed and the service stops.
		// An Error the session ended with stays, so the user sees why it ended.
		if (manager.state.value !is VpnConnectionState.Error) manager.setState(VpnConnectionState.Disconnected)
		stopForegroundCompat()
		stopSelf()
	}

	override fun establishTun(config: TunnelConfig): TunnelHandle? {
		val primaryBuilder = Builder()
		primaryBuilder.setSession(profileNameOrDefault())
		// Clamp the server-published MTU into a stable tunnel range.
		primaryBuilder.setMtu(config.mtu.coerceIn(1000, 1500))
		primaryBuilder.addAddress(config.assignedAddress, config.assignedPrefixLength)

		for (dns in config.dnsServers) {
			// A rejected DNS server or search domain is skipped, and the rest are still added.
			runCatching { primaryBuilder.addDnsServer(dns) }
		}
		for (domain in config.searchDomains) {
			runCatching { primaryBuilder.addSearchDomain(domain) }
		}

		applyRoutes(primaryBuilder, config)

		// Split tunnel is applied before establish(); if it fails, no interface is created.
		val splitApplied = applySplitTunnel(primaryBuilder)
		if (!splitApplied) return null

		// null = системная сеть по умолчанию как underlying.
		primaryBuilder.setBlocking(true)
		primaryBuilder.setUnderlyingNetworks(null)

		val pfd: ParcelFileDescriptor? = try {
			primaryBuilder.establish()
		} catch (t: Exception) {
			logger.logError(TAG, "establish() failed", t)
			return null
		}
		if (pfd == null) {
			// establish() returns null when the app is not prepared as the VPN.
			logger.logError(TAG, "VpnService.Builder.establish() returned null (нет разрешения VPN?)", null)
			return null
		}
		logger.logInfo(TAG, "TUN established, fd=${pfd.fd}")
		return ParcelTunnelHandle(pfd)
	}

	private fun profileNameOrDefault(): String = profileName.ifEmpty { getString(R.string.app_name) }

	/** Message resources are picked by the error code's ordinal. */
	private fun userMessageFor(code: ErrorCode): String {
		// The mapping depends on ErrorCode declaration order. Inserting or reordering constants
		// changes which message is shown, and a 25th constant throws here.
		val resId = when (code.ordinal) {
			0 -> 2131624023
			1 -> 2131624012
			2 -> 2131624026
			3 -> 2131624010
			4 -> 2131624009
			5 -> 2131624008
			6 -> 2131624007
			7 -> 2131624020
			8 -> 2131624016
			9 -> 2131624021
			10 -> 2131624019
			11 -> 2131624027
			12 -> 2131624022
			13 -> 2131624011
			14 -> 2131624017
			15 -> 2131624024
			16 -> 2131624018
			17 -> 2131624031
			18 -> 2131624030
			19 -> 2131624014
			20 -> 2131624015
			21 -> 2131624029
			22 -> 2131624013
			23 -> 2131624028
			else -> throw NoWhenBranchMatchedException()
		}
		return getString(resId)
	}

	private fun addRouteSafe(builder: Builder, route: ServerAddress) {
		// The route builder rejects invalid values with exceptions. One bad
		// route must not abort the whole TUN setup; log it and go on.
		runCatching { builder.addRoute(route.address, route.port) }
			.onFailure { logger.logWarn(TAG, "addRoute failed for $route: ${it.message}") }
	}

	private fun applyRoutes(builder: Builder, cfg: TunnelConfig) {
		val defaultRoute = cfg.defaultRouteToTunnel
		val hasIncludes = cfg.includeRoutes.isNotEmpty()
		val hasExcludes = cfg.excludeRoutes.isNotEmpty()

		// Весь трафик — если так велит конфиг или нет ни include, ни exclude.
		val pushAllTraffic = defaultRoute || (!hasIncludes && !hasExcludes)
		// Includes win over everything else. With includes present, no IPv4 default route is added
		// even when defaultRouteToTunnel is set; only the IPv6 default below is.
		if (hasIncludes) {
			cfg.includeRoutes.forEach { addRouteSafe(builder, it) }
		} else if (hasExcludes) {
			// Exclude-list без include: маршрутизируем дополнение исключённых
			// IPv4-диапазонов. Каждый exclude-CIDR переводим в диапазон адресов,
			// сливаем соседние, берём дополнение и раскладываем его на CIDR-блоки.
			val excludeIntegers = cfg.excludeRoutes.map { ip ->
				val addr = CountryFlagText.ipv4ToLong(ip.address)
				val mask = when (ip.port) {
					// A /0 exclude gets mask 0 and covers the whole IPv4 space, so the complement
					// below comes out empty.
					0 -> 0L
					else -> (0xFFFFFFFFL shl (32 - ip.port)) and 0xFFFFFFFFL
				}
				val start = addr and mask
				val end = start or ((mask.inv()) and 0xFFFFFFFFL)
				IpRange(start, end)
			}
			val merged = merge(excludeIntegers)
			// Дополнение слитых диапазонов в 0.0.0.0–255.255.255.255.
			val complement = mutableListOf<IpRange>()
			var cur = 0L
			for (range in merged) {
				if (range.end < cur) continue
				if (range.start > cur) complement.add(IpRange(cur, range.start - 1))
				cur = maxOf(cur, range.end + 1)
				if (cur > 0xFFFFFFFFL) break
			}
			if (cur <= 0xFFFFFFFFL) complement.add(IpRange(cur, 0xFFFFFFFFL))
			val routes = mutableListOf<ServerAddress>()
			for (range in complement) {
				// Разбиваем диапазон на выровненные /N-блоки.
				var rangeCur = range.start
				while (rangeCur <= range.end) {
					// Alignment of the current start caps the block size. A start of 0 has no set
					// bits, so it counts as fully aligned (32) instead of the 64 trailing zeros
					// Long reports.
					val align = if (rangeCur == 0L) 32 else java.lang.Long.numberOfTrailingZeros(rangeCur)
					val remaining = range.end - rangeCur + 1
					val bits = java.lang.Long.numberOfLeadingZeros(remaining)
					val size = minOf(align, 63 - bits)
					val prefix = 32 - size
					val ipStr = "${(rangeCur ushr 24) and 0xFFL}.${(rangeCur ushr 16) and 0xFFL}." +
						"${(rangeCur ushr 8) and 0xFFL}.${rangeCur and 0xFFL}"
					routes.add(ServerAddress(ipStr, prefix))
					rangeCur += 1L shl size
				}
			}
			for (route in routes) addRouteSafe(builder, route)
		} else if (pushAllTraffic) {
			builder.addRoute("0.0.0.0", 0)
		}

		// IPv6 default route when all traffic is tunnelled or excludes are set.
		if (pushAllTraffic || hasExcludes) {
			runCatching { builder.addRoute("::", 0) }
				.onFailure { logger.logDebug(TAG, "addRoute(::/0) failed: ${it.message}") }
		}
	}

	/**
	 * Применить split-tunnel к переданному Builder'у по режиму из настроек.
	 * Возвращает `true` если применение состоялось, `false` при ошибке,
	 * которая требует аборта VPN.
	 */
	private fun applySplitTunnel(b: Builder): Boolean {
		// This blocks the calling thread until the settings flow emits its first value.
		val split = runBlocking { settings.groups.first() }.splitTunnel
		try {
			when (split.mode) {
				SplitTunnelMode.ALL_THROUGH_VPN -> {
					// The own package is disallowed, so this app's traffic, including its own
					// sockets, stays outside the tunnel.
					runCatching { b.addDisallowedApplication(packageName) }
				}
				SplitTunnelMode.ONLY_SELECTED -> {
					// VpnService.Builder does not allow mixing allowed and disallowed apps, so the
					// own package is not excluded in this mode.
					var added = 0
					split.selectedPackages.forEach { pkg ->
						runCatching { b.addAllowedApplication(pkg) }
							.onSuccess { added += 1 }
							.onFailure { logger.logWarn(TAG, "addAllowedApplication($pkg) failed: ${it.message}") }
					}
					if (added == 0) {
						logger.logWarn(TAG, "ONLY_SELECTED with no valid apps — nothing would use VPN")
					}
				}
				SplitTunnelMode.ALL_EXCEPT_SELECTED -> {
					// The own package is excluded first. A bad selected package is logged and
					// skipped.
					runCatching { b.addDisallowedApplication(packageName) }
					split.selectedPackages.forEach { pkg ->
						runCatching { b.addDisallowedApplication(pkg) }
							.onFailure { logger.logWarn(TAG, "addDisallowedApplication($pkg) failed: ${it.message}") }
					}
				}
			}
			logger.logInfo(TAG, "Split tunnel applied: mode=${split.mode} selected=${split.selectedPackages.size}")
			return true
		} catch (t: Exception) {
			logger.logError(TAG, "applySplitTunnel failed", t)
			return false
		}
	}

	// ────────────── TunnelHost methods ──────────────

	override suspend fun requestGroupSelection(groups: List<VpnGroup>, defaultGroupId: String?): String? {
		logger.logInfo(
			TAG,
			"Requesting VPN group selection: ${groups.size} groups " +
				"[${groups.joinToString { it.displayName }}] default=$defaultGroupId",
		)
		// The engine's earlier states (Authenticating) are applied first, so none of them can
		// overwrite this one while the choice is awaited.
		(engine as? CstpVpnEngine)?.awaitEventsHandled()
		manager.setState(VpnConnectionState.WaitingForGroupSelection(groups, defaultGroupId))
		// This waits up to 120 s; null means cancelled or timed out.
		val chosen = manager.awaitGroupSelection(timeoutMs = 120_000L)
		logger.logInfo(TAG, "VPN group selection returned: ${chosen ?: "<cancelled/timeout>"}")
		return chosen
	}
}

// ── helpers ──────────────────────────────────────────────────────────

/**
 * Сортирует диапазоны (по start, потом по end) и сливает соседние или
 * пересекающиеся; вложенный диапазон поглощается объемлющим.
 */
private fun merge(ranges: List<IpRange>): List<IpRange> {
	if (ranges.isEmpty()) return ranges
	val sorted = ranges.sortedWith(Comparator { a, b ->
		val c = a.start.compareTo(b.start)
		if (c != 0) c else a.end.compareTo(b.end)
	})
	val out = mutableListOf<IpRange>()
	var current = sorted.first()
	for (next in sorted.drop(1)) {
		if (next.start <= current.end + 1) {
			current = IpRange(current.start, maxOf(current.end, next.end))
		} else {
			out.add(current)
			current = next
		}
	}
	out.add(current)
	return out
}
