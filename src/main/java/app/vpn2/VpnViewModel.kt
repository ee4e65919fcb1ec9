/*
 * Backs the VPN screen by merging connection state from VpnConnectionManager, the group settings,
 * a one-second clock and three fetch results into a single uiState StateFlow. A collector started
 * in init watches connection state and login. On Connected, it fetches traffic stats and server
 * load when a login exists and no stats are held, then looks up the exit IP. On any other state,
 * it clears the stats and the IP. Each fetch reads the login from GroupRepository and the password
 * from CredentialStore, runs on the IO dispatcher and then wipes the password array. A five-minute
 * refresh loop starts at construction, and start/cancel pairs manage extra polling jobs, each
 * guarded so only one of its kind runs.
 */
package app.vpn2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.credentials.CredentialStore
import app.settings.GroupRepository
import app.traffic.ServerLoad
import app.traffic.ServerLoadParser
import app.traffic.TrafficLogger
import app.traffic.TrafficStats
import app.traffic.TrafficStatsParser
import app.vpn.manager.VpnConnectionManager
import app.vpn.ui.InputAction
import com.valdero.vpn.api.VpnConnectionState
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for the VPN screen.
 */
class VpnViewModel(
    @JvmField
    internal val manager: VpnConnectionManager,
    internal val settingsRepo: GroupRepository,
    private val credentialStore: CredentialStore,
    internal val trafficApi: TrafficStatsParser,
    internal val publicIpClient: TrafficLogger,
    internal val serversLoadClient: ServerLoadParser,
) : ViewModel() {

    /**
     * Job running RefreshLoop; a null or finished job means server-status polling is off.
     */
    private var refreshJob: Job? = null
    /**
     * Job running the extra periodicRefresh loop started by startLiveTrafficPolling.
     */
    private var monitorJob: Job? = null

    /** Latest traffic stats, set by [loadServerInfo]. */
    private val credentialFlow = MutableStateFlow<TrafficStats?>(null)

    /** Set by [retryLookup]. */
    internal val publicIpFlow = MutableStateFlow<String?>(null)

    /** Set by [loadPassword]. */
    private val passwordFlow = MutableStateFlow<List<ServerLoad>?>(null)

    /**
     * Cold flow that emits the current time each second until its collector is cancelled, so
     * uiState recomputes elapsedSeconds while connected.
     */
    private val livenessFlow: Flow<Instant> = flow {
        while (true) {
            emit(Instant.now())
            delay(1_000)
        }
    }

    /**
     * Starts when first collected, stays up 5 s after the last collector leaves, and shows the
     * Disconnected placeholder until the first combined value arrives.
     */
    val uiState: StateFlow<ConnectionUiState> = run {
        // Bundles the three fetch results into one source, so the outer combine takes four flows.
        val connectInfo = combine(credentialFlow, publicIpFlow, passwordFlow) { pt, pip, pw ->
            Triple(pt, pip, pw)
        }
        // Recomputed whenever any source emits; combine waits until each source has emitted once.
        // Example: connectedAt 10:00:00 and a tick at 10:01:05 give elapsedSeconds 65.
        combine(manager.state, settingsRepo.groups, livenessFlow, connectInfo) { status, group, connectedAt, info ->
            val (pt, pip, pw) = info
            // Negative durations (clock moved back) are reported as zero.
            val since = (status as? VpnConnectionState.Connected)?.connectedAt
            // certSubject and certSha256 are read at each emission, so a change to them alone
            // produces no new state.
            ConnectionUiState(
                connectionState = status,
                settings = group,
                elapsedSeconds = since?.let { Duration.between(it, connectedAt).seconds.coerceAtLeast(0L) } ?: 0L,
                certSubject = manager.certSubject,
                certSha256 = manager.certSha256,
                traffic = pt,
                publicIp = pip,
                serversLoad = pw,
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            ConnectionUiState(
                connectionState = VpnConnectionState.Disconnected,
                settings = null,
                elapsedSeconds = 0L,
                certSubject = null,
                certSha256 = null,
                traffic = null,
                publicIp = null,
                serversLoad = null,
            ),
        )
    }

    init {
        // Runs for every change of connection state or login, with each step finishing before the
        // next value is handled.
        viewModelScope.launch {
            combine(manager.state, settingsRepo.groups) { status, group ->
                status to group.login
            }.collect { (status, login) ->
                when (status) {
                    is VpnConnectionState.Connected -> {
                        // Non-null stats mean this connection already fetched them; any other
                        // state resets credentialFlow, so the next Connected fetches again.
                        val hasTraffic = credentialFlow.value != null
                        when {
                            // With no login there is nothing to fetch, so earlier results are
                            // dropped.
                            login.isBlank() -> { credentialFlow.value = null; passwordFlow.value = null }
                            hasTraffic -> { /* already have traffic data */ }
                            else -> {
                                // Sequential: loadPassword starts only after loadServerInfo
                                // returns.
                                loadServerInfo()
                                loadPassword()
                            }
                        }
                        // Fetch public IP — retry 3 times with 2s spacing, each on background thread.
                        retryLookup()
                    }
                    else -> { credentialFlow.value = null; publicIpFlow.value = null }
                }
            }
        }
        // Calls loadServerInfo every five minutes until viewModelScope is cancelled; this is the
        // launched coroutine's scope.
        viewModelScope.launch { periodicRefresh(this) }
    }

    // The stored password is wiped once each request is done.

    internal suspend fun loadPassword() {
        // Reads only the current groups value, not later updates.
        val login = settingsRepo.groups.first().login
        if (login.isBlank()) { passwordFlow.value = null; return }
        // A missing password clears the server load and returns from loadPassword.
        val account = credentialStore.loadPassword() ?: run { passwordFlow.value = null; return }
        // The finally block wipes the password even when the fetch throws or the coroutine is
        // cancelled.
        try {
            val resp = withContext(Dispatchers.IO) {
                ServersLoadFetch(this@VpnViewModel, login, account)
            }
            // Whatever the fetch returns replaces the previous value.
            passwordFlow.value = resp
        } finally { account.fill(' ') }
    }

    internal suspend fun loadServerInfo() {
        val login = settingsRepo.groups.first().login
        // Unlike loadPassword, a blank login or a missing password returns without clearing
        // credentialFlow.
        if (login.isBlank()) return
        val account = credentialStore.loadPassword() ?: return
        try {
            val traffic = withContext(Dispatchers.IO) {
                TrafficFetch(this@VpnViewModel, login, account)
            }
            // A null result keeps the last stats instead of clearing them.
            if (traffic != null) credentialFlow.value = traffic
        } finally { account.fill(' ') }
    }

    /** Same as [manager]; the name the group-selection action uses. */
    internal val connectionManager: VpnConnectionManager get() = manager

    /** Latest traffic stats, servers load and exit IP, as the status collector names them. */
    internal val _liveServerStatus: MutableStateFlow<TrafficStats?> get() = credentialFlow
    /**
     * These aliases return the same MutableStateFlow instances, so writes through them reach
     * uiState.
     */
    internal val _activeServerLoad: MutableStateFlow<List<ServerLoad>?> get() = passwordFlow
    internal val _exitIp: MutableStateFlow<String?> get() = publicIpFlow

    /** The server the user picked in the server list, if any. */
    internal val hasUserSelection = MutableStateFlow(false)
    internal val selectedServerName = MutableStateFlow<String?>(null)

    fun selectGroup(groupName: String) {
        // Builds an InputAction with 0 and this ViewModel and passes it the group name.
        InputAction(0, this).invoke(groupName)
    }

    /** Abandons a pending group choice and stops the attempt that waits for it. */
    fun cancelGroupSelection() {
        // Cancels the pending selection, if there is one, before stopping the tunnel.
        manager.groupSelection?.cancel()
        manager.stopTunnel()
    }

    fun connect() = manager.startTunnel()

    fun disconnect() = manager.stopTunnel()

    /**
     * Called by retryLookup with the saved group id, which may be null.
     */
    internal suspend fun exitIpFetch(group: String?): String? = ExitIpFetch(this, group)

    /**
     * Another name for loadPassword.
     */
    internal suspend fun loadActiveServerLoad() = loadPassword()

    /**
     * Same three-try lookup, run in the caller's coroutine.
     */
    internal suspend fun resolveExitIp() = retryLookup()

    internal fun startLiveTrafficPolling() {
        // This guard keeps at most one such loop; a cancelled or finished job lets a new one
        // start.
        if (monitorJob?.isActive == true) return
        // This loop runs alongside the one launched in init.
        monitorJob = viewModelScope.launch { periodicRefresh(this) }
    }

    internal fun cancelLiveTrafficPolling() {
        // Cancelling and nulling the job lets the next start launch a fresh loop.
        monitorJob?.cancel()
        monitorJob = null
    }

    internal fun startServerStatusPolling() {
        if (refreshJob?.isActive == true) return
        // RefreshLoop gets this ViewModel and the launched coroutine's scope.
        refreshJob = viewModelScope.launch { RefreshLoop(this@VpnViewModel, this) }
    }

    internal fun cancelServerStatusPolling() {
        refreshJob?.cancel()
        refreshJob = null
    }

    companion object {
        /** Static entry points for the Java continuations ([ReadSettingsContinuation], [ResolveContinuation]). */
        @JvmStatic
        suspend fun loadServerInfo(owner: VpnViewModel) = owner.loadServerInfo()

        @JvmStatic
        suspend fun loadPassword(owner: VpnViewModel) = owner.loadPassword()
    }
}
