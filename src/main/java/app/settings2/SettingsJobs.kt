package app.settings2

import androidx.datastore.preferences.core.MutablePreferences
import app.settings.AppSettings
import app.settings.SetAskGroupEveryTime
import app.settings.RemoveTrustedSsid
import app.settings.SetAutoStartOnBoot
import app.settings.SetCheckUpdates
import app.settings.SetDefaultServer
import app.settings.SetForceDtls
import app.settings.SetReconnectSettings
import app.settings.SetShowAdvanced
import app.settings.SetUnlimitedReconnect
import app.settings.SetWindowSecurityFlags
import app.settings.SettingKeys
import app.settings.ThemeMode
import com.valdero.vpn.trustedwifi.TrustedWifiGuardService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// Jobs that the settings screens launch on the view model; each one writes through the settings
// repository. The trailing continuation argument is always null and is not used.

/** Saves the reconnect, DTLS and timeout settings together (ToggleUpdater kinds 0–4). */
class SettingsCopy(
    private val host: VpnStateHolder,
    private val autoReconnect: Boolean,
    private val reconnectAttempts: Int,
    private val reconnectDelay: Int,
    private val useDtls: Boolean,
    private val connectTimeout: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    /**
     * All five values go to the repository in a single update call, not as five separate writes.
     */
    override suspend fun invoke() {
        host.repository.updateGroups(
            SetReconnectSettings(autoReconnect, reconnectAttempts, reconnectDelay, useDtls, connectTimeout, null)
        )
    }
}

/** Saves the window security flags and start on boot together (ToggleUpdater kinds 5–7). */
class ToggleSetter(
    private val host: VpnStateHolder,
    private val requireBiometric: Boolean,
    private val hideInRecents: Boolean,
    private val blockScreenshots: Boolean,
    private val autoStartOnBoot: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    /**
     * The three window flags and start on boot are written in one update call, not one call each.
     */
    override suspend fun invoke() {
        host.repository.updateGroups(
            SetWindowSecurityFlags(requireBiometric, hideInRecents, blockScreenshots, autoStartOnBoot, null)
        )
    }
}

/** Restores the default server, port and tunnel group (the server screen's reset button). */
class ConnectAction(
    private val host: VpnStateHolder,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // No screen field is passed here; SetDefaultServer is given the repository itself.
        host.repository.updateGroups(SetDefaultServer(host.repository, null))
    }
}

/** Ask for the tunnel group on every connect (SettingsToggleLambda kind 0). */
class AutoConnectToggle(
    private val host: VpnStateHolder,
    private val enabled: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Only this one flag is handed to the repository.
        host.repository.updateGroups(SetAskGroupEveryTime(enabled, null))
    }
}

/** Unlimited reconnect attempts (SettingsToggleLambda kind 1). */
class KillSwitchToggle(
    private val host: VpnStateHolder,
    private val enabled: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        host.repository.updateGroups(SetUnlimitedReconnect(enabled, null))
    }
}

/** Connect on boot (SettingsToggleLambda kind 2). */
class AutoStartToggle(
    private val host: VpnStateHolder,
    private val enabled: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        host.repository.updateGroups(SetAutoStartOnBoot(enabled, null))
    }
}

/** Force DTLS (SettingsToggleLambda kind 3). */
class TrustedWifiToggle(
    private val host: VpnStateHolder,
    private val enabled: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        host.repository.updateGroups(SetForceDtls(enabled, null))
    }
}

/** Show advanced info (SettingsToggleLambda kind 4). */
class SplitTunnelToggle(
    private val host: VpnStateHolder,
    private val enabled: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        host.repository.updateGroups(SetShowAdvanced(enabled, null))
    }
}

/** Check for updates automatically (SettingsToggleLambda kind 5). */
class NotificationToggle(
    private val host: VpnStateHolder,
    private val enabled: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        host.repository.updateGroups(SetCheckUpdates(enabled, null))
    }
}

/** Removes a trusted Wi-Fi name (the remove button of the trusted Wi-Fi list). */
class RemoveTrustedSsidJob(
    private val host: VpnStateHolder,
    private val ssid: String,
) : suspend () -> Unit {
    /**
     * Unlike the other jobs, this one takes no continuation argument. The name is passed exactly
     * as given.
     */
    override suspend fun invoke() {
        host.repository.updateGroups(RemoveTrustedSsid(ssid, null))
    }
}

class SetThemeMode(
    private val host: VpnStateHolder,
    private val mode: ThemeMode,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The mode is stored by its enum name, so renaming a ThemeMode constant leaves saved
        // values that no longer match any constant.
        host.repository.updateGroups { prefs: MutablePreferences -> prefs[SettingKeys.themeMode] = mode.name }
    }
}

/**
 * Turns trusted Wi-Fi on or off once the location permission question is settled; turning it on
 * starts the guard, which stops itself when the option is off.
 */
class LocationPermissionAction(
    private val host: VpnStateHolder,
    private val enabled: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The flag is written before the guard starts, so the guard finds the option on.
        host.repository.updateGroups { prefs: MutablePreferences -> prefs[SettingKeys.trustedWifiEnabled] = enabled }
        // Only turning the option on starts the guard. Turning it off leaves the guard to stop
        // itself.
        if (enabled) {
            TrustedWifiGuardService.start(host.appContext)
        }
    }
}

/** The form SettingsToggleLambda launches: continuation first, the view model last. */
@Suppress("UNUSED_PARAMETER")
fun TrustedWifiSaveJob(completion: Continuation<*>?, input: String, holder: VpnStateHolder): suspend () -> Unit =
    { TrustedWifiSaveJob(input, holder).run() }

/**
 * Unlike the other jobs, this one runs with a CoroutineScope receiver. The continuation argument
 * is ignored.
 */
@Suppress("UNUSED_PARAMETER")
fun UpdateFromSettingsJob(holder: VpnStateHolder, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { UpdateFromSettingsJob(holder).run() }

/** The settings screen's name for [ToggleUpdater]: a change handler for one setting. */
fun SettingsActionLambda(kind: Int, settings: AppSettings, host: VpnStateHolder): (Any?) -> Unit =
    { value -> ToggleUpdater(kind, settings, host).invoke(value) }
