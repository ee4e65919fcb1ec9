package app.vpn2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodic server info refresh every 5 minutes while [scope] is active.
 */
internal suspend fun VpnViewModel.periodicRefresh(scope: CoroutineScope) {
    // Checked only between iterations, so the loop ends after at most one more five-minute delay
    // once the scope is cancelled.
    while (scope.isActive) {
        loadServerInfo()
        delay(5 * 60 * 1_000L)
    }
}
