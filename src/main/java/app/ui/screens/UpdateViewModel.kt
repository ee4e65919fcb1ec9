package app.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.update.CheckOutcome
import app.update.FailedCheck
import app.update.FailedState
import app.update.FailureReason
import app.update.ReadyToInstallState
import app.update.UpdateFoundState
import app.update.UpdateManager
import app.vpn.ui.StartupCoroutine
import com.valdero.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.update.AvailableState as ManagerAvailable
import app.update.DownloadingState as ManagerDownloading

/**
 * The update dialog's and notices' state over [UpdateManager]. [manager] is null when no update
 * server is configured; then nothing is checked. [checkUpdatesEnabled] is the "check for updates"
 * setting, read by the automatic check at start.
 */
class UpdateViewModel(
    private val manager: UpdateManager?,
    internal val checkUpdatesEnabled: Flow<Boolean>,
) : ViewModel() {
    /**
     * Starts Hidden: nothing shows until a check runs or the user acts.
     */
    private val _state = MutableStateFlow<ProgressHolder>(Hidden)
    val state: StateFlow<ProgressHolder> = _state.asStateFlow()

    /** The installer intent waiting to be started by the screen. */
    val pendingUpdate = MutableStateFlow<Intent?>(null)
    /**
     * Read-only view for the screen; only install sets the intent and only launchPendingUpdate
     * clears it.
     */
    val pendingUpdateState: StateFlow<Intent?> = pendingUpdate.asStateFlow()

    /** Set once the automatic check at start has been launched. */
    var autoCheckStarted = false

    /** Runs the automatic check once per view model (see [StartupCoroutine]). */
    fun observePropertiesAndLaunchEffect() = StartupCoroutine(this)

    /**
     * Checks the server; [force] (the settings button) ignores the minimum interval and a
     * postponed version, and reports "no update" and failures, which an automatic check keeps quiet.
     */
    suspend fun checkUpdates(force: Boolean) {
        // Without a manager no check runs and the state is left as it is.
        val manager = manager ?: return
        // Only a forced check shows Checking; an automatic one changes nothing on screen until its
        // outcome is known.
        if (force) _state.value = Checking
        // An automatic check hides an update whose versionCode equals the postponed one; a forced
        // check offers it anyway.
        _state.value = when (val outcome = manager.check(force)) {
            is UpdateFoundState ->
                if (!force && outcome.update.versionCode == manager.postponedVersionCode.value) Hidden
                else UpdateOffer(outcome.update)
            // Up to date, skipped or failed, an automatic check ends Hidden, so the user sees no
            // notice.
            CheckOutcome.UpToDate -> if (force) NoUpdate else Hidden
            CheckOutcome.Skipped -> Hidden
            is FailedCheck -> if (force) ErrorState(messageFor(outcome.error)) else Hidden
        }
    }

    /** Downloads and verifies the offered update, showing the progress. */
    fun download() {
        val manager = manager ?: return
        // Acts only from an offer; in any other state the call does nothing.
        val update = (_state.value as? UpdateOffer)?.update ?: return
        _state.value = DownloadingState(0f)
        viewModelScope.launch {
            // Mirrors the manager's download progress while verifyDownload runs; an unknown
            // fraction shows as 0.
            val progress = launch {
                manager.state.collect { s ->
                    if (s is ManagerDownloading) _state.value = DownloadingState(s.fraction ?: 0f)
                }
            }
            val ready = manager.verifyDownload(update)
            // Cancelled before the result is set, so a later manager state cannot overwrite the
            // final dialog state.
            progress.cancel()
            _state.value = if (ready) {
                ReadyToInstallUpdate(update)
            } else {
                // A failure that leaves no FailedState reason is reported as a network error.
                ErrorState(messageFor((manager.state.value as? FailedState)?.error ?: FailureReason.Network))
            }
        }
    }

    /** The dialog was closed: an offered or downloaded update counts as postponed. */
    fun dismiss() {
        // Closing during the offer or the install step leads to Postponed; the toast for Postponed
        // then records the postponement.
        _state.value = when (_state.value) {
            is UpdateOffer, is ReadyToInstallUpdate -> Postponed
            else -> Hidden
        }
    }

    /** Hands the verified APK to the system installer (see [launchPendingUpdate]). */
    fun install() {
        val manager = manager ?: return
        // The intent is built from the manager's file, not from the UI state; without a
        // ReadyToInstallState nothing happens.
        val ready = manager.state.value as? ReadyToInstallState ?: return
        pendingUpdate.value = manager.installIntent(ready.file)
    }

    /** The current update is not offered again by the automatic check; the dialog closes. */
    fun postponeCurrentUpdate() {
        // The version is taken from the manager's state; in any other manager state nothing is
        // postponed, but the dialog still closes.
        val update = when (val s = manager?.state?.value) {
            is ManagerAvailable -> s.update
            is ReadyToInstallState -> s.update
            is FailedState -> s.update
            else -> null
        }
        if (update != null) manager?.postpone(update.versionCode)
        _state.value = Hidden
    }

    /** Toasts for a postponed update, a failure and "no update". */
    fun showStateMessage(context: Context, state: ProgressHolder) {
        when (state) {
            is Postponed -> {
                Toast.makeText(context, context.getString(R.string.update_postponed), Toast.LENGTH_SHORT).show()
                // Showing the notice also postpones the version, so the automatic check does not
                // offer it again.
                postponeCurrentUpdate()
            }
            is ErrorState -> {
                Toast.makeText(context, context.getString(state.messageRes), Toast.LENGTH_LONG).show()
                // A failure postpones the version too, like a postponement the user chose.
                postponeCurrentUpdate()
            }
            is NoUpdate -> Toast.makeText(context, context.getString(R.string.update_none), Toast.LENGTH_SHORT).show()
        }
    }

    /** Starts the installer intent [pending], if any, and clears it even when the start fails. */
    fun launchPendingUpdate(context: Context, pending: Intent?) {
        if (pending == null) return
        Toast.makeText(context, context.getString(R.string.update_installing), Toast.LENGTH_LONG).show()
        // A failed start is swallowed; the intent is still cleared, so it is not started again on
        // the next pass.
        runCatching { context.startActivity(pending) }
        pendingUpdate.value = null
    }

    private fun messageFor(reason: FailureReason): Int = when (reason) {
        FailureReason.Network -> R.string.update_error_network
        FailureReason.Server -> R.string.update_error_server
        FailureReason.Storage -> R.string.update_error_storage
        FailureReason.Checksum -> R.string.update_error_checksum
        // Both mismatches share one message.
        FailureReason.PackageMismatch, FailureReason.SignatureMismatch -> R.string.update_error_signature
        FailureReason.Incompatible -> R.string.update_error_incompatible
    }
}

/** The automatic check at start, when the "check for updates" setting is on. */
internal suspend fun AutoCheckUpdatesJob(vm: UpdateViewModel) {
    // Reads only the first value of the setting; later changes do not start another check.
    if (vm.checkUpdatesEnabled.first()) vm.checkUpdates(false)
}
