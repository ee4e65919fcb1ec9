/*
 * Tracks the VPN connection state and prepares and starts tunnel sessions. State changes go
 * through setState, which updates the observable flow, a readable name and a timestamp, then
 * nudges the home-screen widget and quick-settings tile. When nothing is active, initialize picks
 * a resting state from stored settings and credentials. startTunnel clears the remembered group
 * and asks the service to connect. buildConnectionConfig then assembles parameters from the first
 * settings emission and the stored password, resetting the per-session group and certificate
 * fields. The group prompt runs through groupSelection, which awaitGroupSelection publishes for
 * another caller to complete.
 */
package app.vpn.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.service.quicksettings.TileService
import androidx.core.content.ContextCompat
import app.credentials.CredentialStore
import app.logging.Logger
import app.settings.AddGroupAction
import app.settings.GroupRepository
import app.settings.model.CertificateInfo
import app.settings.model.ConnectParams
import app.settings.model.TransportType
import app.settings.model.VpnGroup
import app.settings.model.VpnProfile
import com.valdero.R
import com.valdero.vpn.api.VpnConnectionState
import com.valdero.vpn.service.NativeVpnService
import com.valdero.widget.RknVpnTileService
import com.valdero.widget.RknVpnWidgetProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

public class VpnConnectionManager(
    val appContext: Context,
    private val settings: GroupRepository,
    private val credentials: CredentialStore,
    val logger: Logger
) {
    /**
     * This is public and writable, so code that assigns it directly skips the name, timestamp,
     * widget and tile updates done by setState.
     */
    val stateFlow = MutableStateFlow<VpnConnectionState>(VpnConnectionState.Disconnected)
    public val state: StateFlow<VpnConnectionState> = stateFlow.asStateFlow()
    
    @Volatile
    public var pendingGroup: String? = null
        public set
@Volatile public var pendingGroupId: String? = null
    @Volatile public var selectedGroup: VpnGroup? = null
    @Volatile public var groupSelection: CompletableDeferred<String>? = null
    @Volatile public var savedGroupName: String? = null
    /**
     * Stays 0 until the first setState call, which stamps it with wall-clock milliseconds.
     */
    @Volatile public var lastStateChangeTime: Long = 0
        public set
/**
 * Holds "Idle" until the first setState call, even though the flow starts as Disconnected;
 * initialize does not change it.
 */
@Volatile public var stateName: String = "Idle"
        public set

    /** The gateway certificate of the current session, as the engine reported it. */
    @Volatile public var certSubject: String? = null
        private set
    @Volatile public var certSha256: String? = null
        private set

    /**
     * Stores both parts of the gateway certificate; buildConnectionConfig clears them again for
     * each new session.
     */
    fun updateServerCert(cert: CertificateInfo) {
        certSubject = cert.subject
        certSha256 = cert.sha256
    }

    /** Records a transport switched mid-session in the Connected state. */
    fun updateTransport(transport: TransportType) {
        val current = stateFlow.value
        // Only a Connected state is rewritten, through copy so its other fields are kept; in any
        // other state the call does nothing.
        if (current is VpnConnectionState.Connected) setState(current.copy(transport = transport))
    }

    /**
     * Returns the selected group name, or null on timeout or cancellation; groupSelection is
     * cleared afterwards unless a later call replaced it, so a late completion finds no deferred to complete.
     */
    suspend fun awaitGroupSelection(timeoutMs: Long): String? {
        val d = CompletableDeferred<String>()
        groupSelection = d
        logger.logInfo(
            TAG,
            "Waiting for VPN group selection (timeout ${timeoutMs}ms)"
        )
        return try {
            withTimeoutOrNull(timeoutMs) { d.await() }
                .also {
                    if (it == null) {
                        logger.logWarn(
                            TAG,
                            "VPN group selection timed out / cancelled"
                        )
                    }
                }
        } finally {
            if (groupSelection === d) groupSelection = null
        }
    }

    /**
     * The password argument is passed on as mfaCode, while the password read from the credential
     * store becomes password.
     */
    suspend fun buildConnectionConfig(password: CharArray?): ConnectParams? {
        val s = settings.groups.first()
        // Returns null when no password is stored, before the session fields below are reset, so
        // the previous group and certificate values stay in place.
        val storedPassword = credentials.loadPassword() ?: return null
        val profile = VpnProfile(
            displayName = appContext.getString(R.string.vpn_profile_name),
            server = s.server,
            port = s.port,
            tunnelGroup = s.tunnelGroup,
            username = s.login,
        )
        val savedGroup = settings.findGroup(s.server)
        // Resets the chosen group and the gateway certificate so values from a previous connection
        // are not carried into this one.
        selectedGroup = null
        certSubject = null
        certSha256 = null
        
        // Fall back to the group stored for this server if none is set already
        val groupName = savedGroupName ?: savedGroup?.id

        return ConnectParams(
            profile = profile,
            password = storedPassword,
            splitTunnelEnabled = s.splitTunnel,
            useDtls = s.useDtls,
            forceDtls = s.forceDtls,
            tcpTimeout = s.connectTimeoutSeconds,
            savedGroupName = groupName,
            askGroupEveryTime = s.askGroupEveryTime && savedGroupName == null,
            mfaCode = password,
        )
    }

    suspend fun saveGroup(groupId: String, group: VpnGroup) {
        settings.updateGroups {
            // Runs inside updateGroups, so AddGroupAction is applied to the current settings value
            // handed to the transform.
            AddGroupAction(settings, groupId, group.id, group.displayName).invoke(it)
        }
        logger.logInfo(TAG, "VPN group saved for $groupId: ${group.displayName}")
    }

    fun startTunnel() {
        // A connect request is sent only when both checks fail, so a repeated start does not
        // launch a second connect.
        if (isTunnelActive(stateFlow.value) || stateFlow.value is VpnConnectionState.Connected) {
            logger.logWarn(TAG, "startTunnel ignored: already ${stateFlow.value::class.simpleName}")
            return
        }
        // Clearing this makes the next buildConnectionConfig fall back to the group stored for the
        // server and leaves askGroupEveryTime to the setting.
        savedGroupName = null
        val intent = Intent(appContext, NativeVpnService::class.java)
            .setAction("com.valdero.action.CONNECT")
        // startForegroundService lets the connect request start the service from the background;
        // Android then expects the service to call startForeground promptly.
        ContextCompat.startForegroundService(appContext, intent)
    }

    fun stopTunnel() {
        val intent = Intent(appContext, NativeVpnService::class.java)
            .setAction("com.valdero.action.DISCONNECT")
        // The disconnect request is sent whatever the current state is.
        appContext.startService(intent)
    }

    fun setState(state: VpnConnectionState) {
        stateFlow.value = state
        // Falls back to "?" when the class has no simple name, as with anonymous classes.
        stateName = state::class.simpleName ?: "?"
        lastStateChangeTime = System.currentTimeMillis()
        
        // Failures refreshing the widget or tile are swallowed, and the state change above is
        // already applied by then.
        runCatching { 
            RknVpnWidgetProvider.refresh(appContext) 
        }
        
        runCatching {
            TileService.requestListeningState(
                appContext,
                ComponentName(appContext, RknVpnTileService::class.java)
            )
        }
    }

    suspend fun initialize() {
        val current = stateFlow.value
        // Connected, active and waiting states are left untouched so a live or pending session is
        // not overwritten.
        if (current is VpnConnectionState.Connected ||
            isTunnelActive(current) ||
            current is VpnConnectionState.WaitingForGroupSelection ||
            current is VpnConnectionState.WaitingForMfa
        ) {
            logger.logInfo("VpnConnectionManager", "initialize(): keeping active state ${current::class.simpleName}")
            return
        }

        // Unlike setState, the branches below write the flow directly and leave stateName,
        // lastStateChangeTime, widget and tile unchanged. Incomplete setup gives InitialSetup;
        // completed setup gives Disconnected with credentials and InitialSetup without them.
        val s = settings.groups.first()
        if (!s.setupCompleted) {
            stateFlow.value = VpnConnectionState.InitialSetup
            return
        }
        if (credentials.hasCredentials()) {
            stateFlow.value = VpnConnectionState.Disconnected
        } else {
            stateFlow.value = VpnConnectionState.InitialSetup
        }
    }

    public companion object {
        private const val TAG = "VpnConnectionManager"
    }
}
