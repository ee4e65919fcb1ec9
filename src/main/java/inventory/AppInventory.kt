package inventory

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.settings.model.SplitTunnelMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The applications installed on the device (from the PackageManager), loaded once on demand and
 * again on [refresh]. The app itself is left out: the tunnel always handles it on its own.
 */
class AppInventory(private val context: Context) {
    private val _state = MutableStateFlow<InventoryState>(InventoryState.Loading)
    /**
     * Serialises loads: concurrent ensureLoaded calls load once, and a refresh never overlaps a
     * load.
     */
    private val loadLock = Mutex()

    fun state(): StateFlow<InventoryState> = _state.asStateFlow()

    /** Loads the list unless it is already loaded. */
    suspend fun ensureLoaded() {
        loadLock.withLock {
            // The return leaves withLock, which releases the lock.
            if (_state.value is InventoryState.Ready) return
            _state.value = InventoryState.Ready(load())
        }
    }

    /** Reloads the list, e.g. after apps were installed or removed. */
    suspend fun refresh() {
        loadLock.withLock {
            // Collectors see Loading during the reload, then Ready.
            _state.value = InventoryState.Loading
            _state.value = InventoryState.Ready(load())
        }
    }

    /**
     * How many of the listed apps (system apps only when [showSystemApps]) go through the tunnel
     * in [mode] with [selectedPackages].
     */
    suspend fun countSplitTunnelApps(mode: SplitTunnelMode, selectedPackages: Set<String>, showSystemApps: Boolean): Int {
        ensureLoaded()
        // A refresh may have set Loading again since ensureLoaded returned; first() waits for the
        // next Ready.
        val apps = (_state.first { it is InventoryState.Ready } as InventoryState.Ready).apps
            .filter { showSystemApps || !it.isSystem }
        return when (mode) {
            SplitTunnelMode.ALL_THROUGH_VPN -> apps.size
            // Selected packages that are not installed count for nothing; in the next mode every
            // visible app not selected counts.
            SplitTunnelMode.ONLY_SELECTED -> apps.count { it.packageName in selectedPackages }
            SplitTunnelMode.ALL_EXCEPT_SELECTED -> apps.count { it.packageName !in selectedPackages }
        }
    }

    private suspend fun load(): List<InstalledApp> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        pm.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { it.packageName != context.packageName }
            .map { info ->
                InstalledApp(
                    packageName = info.packageName,
                    label = info.loadLabel(pm).toString().ifBlank { info.packageName },
                    isSystem = info.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0,
                )
            }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
    }
}
