package app.vpn2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.credentials.CredentialStore
import app.settings.GroupRepository
import app.traffic.ServerLoadParser
import app.traffic.TrafficLogger
import app.traffic.TrafficStats
import app.traffic.TrafficStatsParser
import app.vpn.manager.VpnConnectionManager
import com.valdero.vpn.api.VpnConnectionState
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
    internal val manager: VpnConnectionManager,
    internal val settingsRepo: GroupRepository,
    private val credentialStore: CredentialStore,
    private val trafficApi: TrafficStatsParser,
    private val publicIpClient: TrafficLogger,
    private val serversLoadClient: ServerLoadParser,
) : ViewModel() {

    private var refreshJob: Job? = null
    private var monitorJob: Job? = null

    /** Latest traffic stats, set by [loadServerInfo]. */
    private val credentialFlow = MutableStateFlow<TrafficStats?>(null)

    /** Set by [retryLookup]. */
    internal val publicIpFlow = MutableStateFlow<String?>(null)

    /** Set by [loadPassword]. */
    private val passwordFlow = MutableStateFlow<String?>(null)

    /**
     * Emits the current time every second so uiState recombines at least once per second.
     */
    private val livenessFlow: Flow<Instant> = flow {
        while (true) {
            emit(Instant.now())
            delay(1_000)
        }
    }

    /**
     * Three extra sources are bundled into a Triple because combine with typed lambdas takes at
     * most five flows.
     */
    val uiState: StateFlow<ConnectionUiState> = run {
        val connectInfo = combine(credentialFlow, publicIpFlow, passwordFlow) { pt, pip, pw ->
            Triple(pt, pip, pw)
        }
        combine(manager.state, settingsRepo.groups, livenessFlow, connectInfo) { status, group, connectedAt, info ->
            val (pt, pip, pw) = info
            ConnectionUiState(
                status = status,
                savedServer = group.server,
                connectedAtMs = connectedAt.toEpochMilli(),
                trafficIn = pt?.download,
                trafficOut = pt?.upload,
                speedMbps = pt?.gbMonth,
                publicIp = pip,
                exitInfo = pw,
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            ConnectionUiState(
                status = VpnConnectionState.Disconnected,
                savedServer = null,
                connectedAtMs = 0L,
                trafficIn = null,
                trafficOut = null,
                speedMbps = null,
                publicIp = null,
                exitInfo = null,
            ),
        )
    }

    init {
        viewModelScope.launch {
            combine(manager.stateFlow, settingsRepo.groups) { status, group ->
                status to group.login
            }.collect { (status, login) ->
                when (status) {
                    is VpnConnectionState.Connected -> {
                        // Traffic data is treated as present for the whole connection, so password
                        // and server info load only once per connect.
                        val hasTraffic = credentialFlow.value != null
                        when {
                            // Without a login no stats can be fetched, so stale values are
                            // cleared.
                            login.isBlank() -> { credentialFlow.value = null; passwordFlow.value = null }
                            hasTraffic -> { /* already have traffic data */ }
                            else -> {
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
        // Own coroutine, since the collect above never returns.
        viewModelScope.launch { periodicRefresh(this) }
    }

    // The stored password is wiped once each request is done.

    private suspend fun loadPassword() {
        val login = settingsRepo.groups.first().login
        if (login.isBlank()) { passwordFlow.value = null; return }
        // A missing stored password clears the value rather than keeping an old one.
        val account = credentialStore.loadPassword() ?: run { passwordFlow.value = null; return }
        try {
            val resp = withContext(Dispatchers.IO) {
                serversLoadClient.fetchStats(login, account)
            }
            passwordFlow.value = resp
        } finally { account.fill(' ') }
    }

    internal suspend fun loadServerInfo() {
        val login = settingsRepo.groups.first().login
        if (login.isBlank()) return
        val account = credentialStore.loadPassword() ?: return
        try {
            val traffic = withContext(Dispatchers.IO) {
                // Failures become null, and the previous stats are kept instead of being cleared.
                trafficApi.fetchStats(login, account).getOrNull()
            }
            if (traffic != null) credentialFlow.value = traffic
        } finally { account.fill(' ') }
    }

}
