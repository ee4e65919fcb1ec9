/*
 * Preference writer that deletes each saved group whose server field equals groupId.
 */
package app.settings

import androidx.datastore.preferences.core.MutablePreferences

class RemoveGroupAction(
    private val repository: GroupRepository,
    private val groupId: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        val current = prefs[SettingKeys.savedGroups] ?: emptySet()
        // Parsing also drops entries with fewer than four fields, unlike
        // GroupRepository.removeGroup, which matches raw strings and keeps those entries.
        val updated = current.mapNotNull { repository.parseGroup(it) }
            .filter { it.server != groupId }

        prefs[SettingKeys.savedGroups] = updated.map { repository.encodeGroup(it) }.toSet()
    }
}
