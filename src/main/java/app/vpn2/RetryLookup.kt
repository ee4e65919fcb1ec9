package app.vpn2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Retries IP lookup 3 times with 2s delay and publishes the first non-null result.
 */
internal suspend fun VpnViewModel.retryLookup() {
    // The group id is read once, so every attempt queries the same group even if the saved group
    // changes meanwhile.
    val savedGroupId = settingsRepo.groups.first().savedGroupId
    repeat(3) { i ->
        if (i > 0) delay(2000)
        val ip = withContext(Dispatchers.IO) {
            exitIpFetch(savedGroupId)
        }
        if (ip != null) { publicIpFlow.value = ip; return }
    }
}
