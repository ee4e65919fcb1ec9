package app.apps

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.GroupRepository
import app.vpn.manager.VpnConnectionManager
import inventory.AppInventory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tunnel.TunnelMode

internal class AppViewModel(
    private val inventory: AppInventory,
    private val settings: GroupRepository,
    private val manager: VpnConnectionManager,
) : ViewModel() {
    private val _state = MutableStateFlow(
        AppsUiState(TunnelMode.ALL_THROUGH_VPN, emptyList(), emptySet(), "", AppFilter.ALL, false, true, false, false),
    )
    val state = _state.asStateFlow()

    init {
        viewModelScope.launch {
            settings.settings.collect { settings ->
                val hasReconnectPrompt =
                    settings.prompts.lastOrNull()?.type == SettingsPrompt.TUNNEL_RECONNECT
                _state.update {
                    it.copy(
                        settings = settings,
                        showReconnectPrompt = hasReconnectPrompt,
                        selectedApps = when (settings.update.canUsePerAppFilter) {
                            true -> settings.update.app
                            false -> emptySet()
                        }.intersect(it.apps.mapTo(mutableSetOf(), InstalledApp::packageName)),
                    )
                }
            }
        }
        viewModelScope.launch {
            inventory.state().collect { inventoryState ->
                _state.update { state ->
                    when (inventoryState) {
                        // While loading, the previous apps and selection are kept; only the flag
                        // changes.
                        InventoryState.Loading -> state.copy(loading = true)
                        is InventoryState.Ready -> state.copy(
                            loading = false,
                            apps = inventoryState.apps,
                            selectedApps = state.selectedApps.intersect(inventoryState.apps.mapTo(mutableSetOf(), InstalledApp::packageName))
                        )
                    }
                }
            }
        }
    }

    /**
     * Only hides the reconnect prompt; the current filter stays as it is.
     */
    fun resetFilters() {
        _state.update {
            it.copy(
                showReconnectPrompt = false,
            )
        }
    }

    fun refresh() {
        viewModelScope.launch { inventory.ensureLoaded() }
    }

    fun startScan() {
        // The flag is set before the refresh starts so progress shows at once. It is cleared when
        // the inventory emits Ready.
        _state.update { it.copy(loading = true) }
        viewModelScope.launch { inventory.refresh() }
    }

    fun setFilter(filter: AppFilter) { _state.update { it.copy(filter = filter) } }
}
