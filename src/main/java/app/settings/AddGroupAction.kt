/*
 * Builds a preference writer for GroupRepository.updateGroups that inserts or replaces one saved
 * group in the encoded savedGroups set.
 */
package app.settings

import app.settings.model.SavedVpnGroup
import androidx.datastore.preferences.core.MutablePreferences

class AddGroupAction(
    private val repository: GroupRepository,
    private val groupId: String,
    private val id: String,
    private val displayName: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(mutablePrefs: MutablePreferences) {
        // Entries that parseGroup rejects are dropped on rewrite. Any entry whose server equals
        // groupId is replaced, so each server keeps one entry.
        val current = mutablePrefs[SettingKeys.savedGroups] ?: emptySet()
        val updated = current.mapNotNull { repository.parseGroup(it) }
            .filter { it.server != groupId }
            .toMutableList()
        // The new entry's lastUsedEpochMs is set when the edit runs.
        updated += SavedVpnGroup(
            server = groupId,
            id = id,
            displayName = displayName,
            lastUsedEpochMs = System.currentTimeMillis()
        )
        mutablePrefs[SettingKeys.savedGroups] = updated.map { repository.encodeGroup(it) }.toSet()
    }
}
