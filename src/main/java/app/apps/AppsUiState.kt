package app.apps

import app.settings.model.SplitTunnelMode
import inventory.InstalledApp

/**
 * The apps screen: split-tunnel [mode] and [selectedApps] as edited (not yet stored), the installed
 * [apps], the search [query] and [filter]. [changed] is set while the edit differs from what is
 * stored; [showReconnectPrompt] after storing while a tunnel is up (it takes effect on reconnect).
 */
data class AppsUiState(
    val mode: SplitTunnelMode,
    val apps: List<InstalledApp>,
    val selectedApps: Set<String>,
    val query: String,
    val filter: AppFilter,
    val showSystemApps: Boolean,
    val loading: Boolean,
    val showReconnectPrompt: Boolean,
    val changed: Boolean,
) {
    /** The apps the list shows: system apps only when enabled, then filter and query. */
    val visibleApps: List<InstalledApp>
        get() = apps.filter { app ->
            (showSystemApps || !app.isSystem) &&
                when (filter) {
                    // All three must hold: the system-app switch, this filter, and the query. A
                    // blank query matches everything; otherwise the trimmed query must appear,
                    // ignoring case, in the label or the package name, e.g. " mail " matches
                    // "Gmail".
                    AppFilter.ALL -> true
                    AppFilter.SELECTED -> app.packageName in selectedApps
                    AppFilter.NOT_SELECTED -> app.packageName !in selectedApps
                } &&
                (query.isBlank() || app.label.contains(query.trim(), ignoreCase = true) ||
                    app.packageName.contains(query.trim(), ignoreCase = true))
        }
}
