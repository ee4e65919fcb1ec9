/*
 * Calls loadPassword, then waits one minute, until the scope stops being active.
 */
package app.vpn2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun RefreshLoop(owner: VpnViewModel, scope: CoroutineScope) {
    while (scope.isActive) {
        owner.loadPassword()
        delay(60000L)
    }
}
