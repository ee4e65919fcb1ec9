/*
 * Root-level flags for loading, first-run setup, theme, and screenshot and recents privacy.
 */
package app.vpn.ui

import app.settings.ThemeMode

data class RootUiState(
    val loading: Boolean,
    val showSetup: Boolean,
    val themeMode: ThemeMode,
    val blockScreenshots: Boolean,
    val hideInRecents: Boolean,
)
