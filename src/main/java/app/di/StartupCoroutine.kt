package app.di

import app.settings.GroupRepository
import app.update.UpdateConfig
import app.update.UpdateManager
import kotlinx.coroutines.flow.first
import uz.uc84.updatekit.enqueueUpdateCheck

/**
 * Runs once at app start: the first read loads the stored settings, then, when update checks are
 * on and an update server is set, the background check is scheduled.
 */
suspend fun StartupCoroutine(settings: GroupRepository) {
    // Suspends until the repository emits its first snapshot, and only that snapshot is read.
    val appSettings = settings.groups.first()
    // A missing or blank property ends startup here, whatever checkUpdates says.
    val base = System.getProperty(UPDATE_BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: return
    if (appSettings.checkUpdates) {
        val config = UpdateConfig.forInstalledApp(settings.context, base)
        UpdateManager.init(settings.context, config)
        enqueueUpdateCheck(settings.context, config)
    }
}
