/*
 * Reads the current settings once and applies a RemoveGroupAction for their server through the
 * same settings store.
 */
package app.settings2

import app.settings.RemoveGroupAction
import kotlinx.coroutines.flow.first

class UpdateFromSettingsJob(
    private val holder: LoginViewModel
) {
    suspend fun run() {
        val settings = holder.settings.groups.first()
        holder.settings.updateGroups(RemoveGroupAction(holder.settings, settings.server))
    }
}
