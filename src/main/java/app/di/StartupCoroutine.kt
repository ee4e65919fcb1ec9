package app.di

import app.settings.GroupRepository
import kotlinx.coroutines.flow.first

/**
 * Runs once at app start: the first read loads the stored settings, so screens find them ready.
 */
suspend fun StartupCoroutine(settings: GroupRepository) {
    settings.groups.first()
}
