/*
 * Suspends until the service's settings groups flow emits, then returns that first value.
 */
package app.vpn.manager

import app.settings.AppSettings
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.flow.first

internal suspend fun NativeVpnService.firstSettings(): AppSettings = settings.groups.first()
