/*
 * Launches the automatic update check at most once per UpdateViewModel instance.
 */
package app.vpn.ui

import androidx.lifecycle.viewModelScope
import app.ui.screens.AutoCheckUpdatesJob
import app.ui.screens.UpdateViewModel
import kotlinx.coroutines.launch

/** 启动时检查更新的协程（只启动一次） */
internal fun StartupCoroutine(updateViewModel: UpdateViewModel) {
    if (!updateViewModel.autoCheckStarted) {
        // The flag is set before launching, so a repeated call finds it true and skips.
        updateViewModel.autoCheckStarted = true
        updateViewModel.viewModelScope.launch {
            AutoCheckUpdatesJob(updateViewModel)
        }
    }
}
