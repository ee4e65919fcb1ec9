/*
 * Drives the split-tunnel app picker by merging the stored split-tunnel settings and the
 * installed-app inventory into one AppsUiState flow, which the screen's actions then edit. Two
 * collectors started in init keep it current: settings overwrite mode and selection only while
 * there are no unsaved edits, and each ready inventory drops selected packages that are no longer
 * installed. Mode and selection edits call updateVisibleApps, which compares them with the last
 * stored config to set changed. applyLater persists mode and selection, records them as stored,
 * and raises the reconnect prompt when the VPN is connected.
 */
package app.apps

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.GroupRepository
import app.vpn.manager.VpnConnectionManager
import inventory.AppInventory
import inventory.InstalledApp
import inventory.InventoryState
import app.settings.SetShowSystemApps
import app.settings.SettingKeys
import app.settings.model.SplitTunnelConfig
import com.valdero.vpn.api.VpnConnectionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.settings.model.SplitTunnelMode as TunnelMode

internal class AppViewModel(
    private val inventory: AppInventory,
    private val settings: GroupRepository,
    private val manager: VpnConnectionManager,
) : ViewModel() {
    /**
     * These starting values last only until the collectors in init emit.
     */
    private val _state = MutableStateFlow(
        AppsUiState(TunnelMode.ALL_THROUGH_VPN, emptyList(), emptySet(), "", AppFilter.ALL, false, true, false, false),
    )
    val state = _state.asStateFlow()

    /** The view model's own state, as the screen's input actions update it. */
    internal val mutableState get() = _state

    /** The split-tunnel setting as last stored. */
    private var stored: SplitTunnelConfig? = null

    init {
        viewModelScope.launch {
            settings.settings.collect { settings ->
                stored = settings.splitTunnel
                // changed is not recomputed here, so if the stored settings come to equal the
                // edits, changed stays true until the next mode or selection edit.
                _state.update {
                    // Unsaved edits of mode and selection are kept; the rest follows the settings.
                    if (it.changed) it.copy(showSystemApps = settings.showSystemApps) else
                    it.copy(
                        mode = settings.splitTunnel.mode,
                        showSystemApps = settings.showSystemApps,
                        selectedApps = settings.splitTunnel.selectedPackages,
                    )
                }
            }
        }
        viewModelScope.launch {
            // Loading only sets the flag and keeps the previous app list; Ready replaces the list
            // and narrows the selection, e.g. selection {a, b} with installed apps a and c becomes
            // {a}. That pruning does not update changed.
            inventory.state().collect { inventoryState ->
                _state.update { state ->
                    when (inventoryState) {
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
     * Init blocks run in order, so loading is requested only after both collectors have been
     * launched.
     */
    init {
        viewModelScope.launch { inventory.ensureLoaded() }
    }

    /**
     * Only the reconnect prompt is cleared; filter and query keep their values.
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

    /**
     * loading is set at once, before the inventory emits anything; a later Ready emission clears
     * it.
     */
    fun startScan() {
        _state.update { it.copy(loading = true) }
        viewModelScope.launch { inventory.refresh() }
    }

    /**
     * The filter is not part of the stored config, so changed is left alone, as it is for the
     * query.
     */
    fun setFilter(filter: AppFilter) { _state.update { it.copy(filter = filter) } }

    fun setMode(mode: TunnelMode) {
        _state.update { it.copy(mode = mode) }
        updateVisibleApps()
    }

    fun setQuery(query: String) { _state.update { it.copy(query = query) } }

    /**
     * Adds the package if absent and removes it if present, so toggling the same package twice
     * restores the stored selection and clears changed.
     */
    fun toggleApp(packageName: String) {
        _state.update {
            it.copy(selectedApps = if (packageName in it.selectedApps) it.selectedApps - packageName else it.selectedApps + packageName)
        }
        updateVisibleApps()
    }

    /**
     * Shown at once and persisted in the background; changed is untouched because this flag is not
     * compared with the stored config.
     */
    fun setShowSystemApps(show: Boolean) {
        _state.update { it.copy(showSystemApps = show) }
        viewModelScope.launch { settings.updateGroups(SetShowSystemApps(show, null)) }
    }

    /** Marks whether the edited mode and selection differ from the stored ones. */
    fun updateVisibleApps() {
        // True when mode or selection differ, or when no settings have arrived yet. E.g. stored
        // (ALL_THROUGH_VPN, {a}) against edits (ALL_THROUGH_VPN, {a, b}) gives true. Set equality
        // ignores order.
        _state.update { it.copy(changed = stored?.let { s -> s.mode != it.mode || s.selectedPackages != it.selectedApps } ?: true) }
    }

    /**
     * Stores the mode and selection (split_mode, split_packages). The tunnel picks them up when it
     * is next established, so a running tunnel gets the reconnect prompt.
     */
    fun applyLater() {
        // The snapshot is taken before launching, so stored matches exactly what is written even
        // if edits continue.
        val current = _state.value
        viewModelScope.launch {
            settings.updateGroups { prefs ->
                prefs[SettingKeys.splitMode] = current.mode.name
                prefs[SettingKeys.splitPackages] = current.selectedApps
            }
            // Set only after the write returns; if updateGroups throws, the coroutine ends and
            // both stored and changed stay as they were.
            stored = SplitTunnelConfig(current.mode, current.selectedApps)
            _state.update {
                // The prompt reflects only whether the VPN is connected at this moment.
                it.copy(changed = false, showReconnectPrompt = manager.state.value is VpnConnectionState.Connected)
            }
        }
    }
}
