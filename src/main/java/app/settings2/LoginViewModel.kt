package app.settings2

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.credentials.CredentialStore
import app.settings.AppSettings
import app.settings.GroupRepository
import app.settings.SetServerAndPort
import app.settings.SetTunnelGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The settings view model under the names its callers use. */
typealias LoginViewModel = VpnStateHolder
typealias SettingsViewModel = VpnStateHolder

/** A result callback: one argument, its return value ignored. */
typealias SuspendAction = (Any?) -> Any?

/**
 * View model of the settings, server and credentials screens: it reads the settings snapshot and
 * runs each change as a job in its scope.
 */
class VpnStateHolder(
    @JvmField val appContext: Context,
    @JvmField val repository: GroupRepository,
    @JvmField val credentials: CredentialStore,
) : ViewModel() {

    val settings: GroupRepository get() = repository

    /** The current settings; null until the first snapshot is read. */
    val state: StateFlow<AppSettings?> = repository.groups.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Jobs run one after another, so a job that reads the settings sees the writes of the jobs
    // launched before it (e.g. a new login before the password saved under it).
    private val jobs = Mutex()

    // Every job holds the same lock. An action that waits for a job launched from inside it never
    // finishes, because that job waits for this lock.
    fun launch(action: suspend () -> Unit): Job = viewModelScope.launch { jobs.withLock { action() } }

    fun launchAction(action: suspend () -> Unit): Job = launch(action)

    fun hasBackgroundLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_BACKGROUND_LOCATION") ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Stores server, port and tunnel group when the host is set and the port is 1..65535;
     * [onResult] gets false for a bad entry (nothing is stored) and true once stored.
     */
    fun saveServer(host: String, port: String, tunnelGroup: String, onResult: SuspendAction) {
        val server = host.trim()
        val portNumber = port.trim().toIntOrNull()
        // Trimmed values are checked. Port "443 " passes as 443; "0", "65536" or "abc" fail.
        if (!isValidHost(server) || portNumber == null || portNumber !in 1..65535) {
            // Rejection is reported at once on the caller's thread, while success comes later from
            // the coroutine.
            onResult(false)
            return
        }
        launch {
            // The server is stored before the tunnel group. If this write throws, the group is not
            // written and onResult is never called.
            repository.updateGroups(SetServerAndPort(server, portNumber, null))
            repository.updateGroups(SetTunnelGroup(tunnelGroup.trim(), null))
            onResult(true)
        }
    }

    /** Restores the default server, port and tunnel group. */
    fun resetServer() {
        launch(ConnectAction(this, null))
    }

    fun changeLogin(login: String) {
        launch { SaveTrimmedInputJob(login, this).run() }
    }

    /**
     * Saves the new password when both entries match; [onResult] gets false for a mismatch and
     * true once saved. Both arrays are wiped.
     */
    fun changePassword(password: CharArray, confirm: CharArray, onResult: SuspendAction) {
        // An empty password is rejected even when the confirmation is empty too.
        if (password.isEmpty() || !password.contentEquals(confirm)) {
            // Both arrays are wiped before returning on rejection.
            password.fill(' ')
            confirm.fill(' ')
            onResult(false)
            return
        }
        launch {
            ReadAndClearJob(this, password, confirm, onResult).run()
            password.fill(' ')
        }
    }

    /** Clears the credentials and the login and marks setup as not completed. */
    fun logout() {
        launch { ResetSettingsJob(this).run() }
    }

    // Besides being non-empty, the host may not contain whitespace, '/', ':' or '@'. This rejects
    // URLs and "host:443" forms, and also IPv6 literals.
    private fun isValidHost(host: String): Boolean =
        host.isNotEmpty() && host.none { it.isWhitespace() || it == '/' || it == ':' || it == '@' }
}
