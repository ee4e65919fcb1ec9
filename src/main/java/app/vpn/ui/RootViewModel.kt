/*
 * Turns the settings flow into root UI state and starts the connection manager when the view model
 * is created; connect hands off to the manager to start the tunnel.
 */
package app.vpn.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.GroupRepository
import app.settings.ThemeMode
import app.vpn.manager.VpnConnectionManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RootViewModel(
    settings: GroupRepository,
    private val manager: VpnConnectionManager,
) : ViewModel() {
    /**
     * Launched in viewModelScope, so this call is tied to the view model's lifetime.
     */
    init {
        viewModelScope.launch {
            manager.initialize()
        }
    }

    /**
     * Eagerly starts collecting at construction, so the state keeps updating even with no
     * collectors. Until the first settings emission, the initial value reports loading, shows
     * setup, uses the system theme and turns both privacy flags on.
     */
    val uiState = settings.groups.map { appSettings ->
        RootUiState(
            loading = false,
            showSetup = !appSettings.setupCompleted,
            themeMode = appSettings.themeMode,
            blockScreenshots = appSettings.blockScreenshots,
            hideInRecents = appSettings.hideInRecents,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = RootUiState(
            loading = true,
            showSetup = true,
            themeMode = ThemeMode.SYSTEM,
            blockScreenshots = true,
            hideInRecents = true,
        ),
    )

    /** Starts the tunnel once the user's consent is there. */
    fun connect() {
        manager.startTunnel()
    }
}
