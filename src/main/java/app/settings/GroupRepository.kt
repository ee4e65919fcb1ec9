/*
 * Reads and writes settings, saved VPN groups and an encrypted password blob in the shared
 * DataStore. Saved groups are one string set; each entry holds four fields that encodeGroup joins
 * with a separator and parseGroup splits again. Writers such as AddGroupAction go through
 * updateGroups, so each change is a single DataStore edit. One-off reads take the current snapshot
 * with first(), while groups maps every stored change to a new AppSettings.
 */
package app.settings

import android.content.Context
import android.util.Base64
import app.credentials.EncryptedBlob
import app.settings.model.SavedVpnGroup
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import app.settings.model.SplitTunnelConfig
import app.settings.model.SplitTunnelMode
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class GroupRepository(val context: Context) {

    /**
     * Both getters reach the one store that the dataStore delegate keeps.
     */
    private val store get() = context.dataStore
    private val prefs get() = store.data

    /**
     * The settings snapshot, mapped from the stored preferences with defaults for missing values.
     */
    val groups: Flow<AppSettings> = prefs.map { toAppSettings(it) }
    /**
     * settingsFlow and settings both return the same groups flow.
     */
    val settingsFlow: Flow<AppSettings> get() = groups
    val settings: Flow<AppSettings> get() = groups

    private val separator = Char(31).toString()

    /**
     * Fields are written in the order server, id, displayName, lastUsedEpochMs, which is the order
     * parseGroup reads them.
     */
    internal fun encodeGroup(group: SavedVpnGroup): String {
        return listOf(
            group.server,
            group.id,
            group.displayName,
            group.lastUsedEpochMs.toString()
        ).joinToString(separator)
    }

    /**
     * Parts past the fourth are ignored. A timestamp that is not a number becomes 0, so "a␟b␟c␟x"
     * still parses with lastUsedEpochMs 0.
     */
    fun parseGroup(value: String): SavedVpnGroup? {
        val parts = value.split(separator)
        // Entries with fewer than four fields yield null, so callers using mapNotNull skip them.
        if (parts.size < 4) return null
        return SavedVpnGroup(
            server = parts[0],
            id = parts[1],
            displayName = parts[2],
            lastUsedEpochMs = parts[3].toLongOrNull() ?: 0L
        )
    }

    /**
     * DataStore runs the transform in one serialized edit and saves its changes only if it returns
     * without throwing.
     */
    suspend fun updateGroups(transform: suspend (MutablePreferences) -> Unit) {
        store.edit(transform)
    }

    /**
     * Runs one of the preference writers written as suspend lambda classes (SetLogin,
     * SaveCredentials, ...) in one edit.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("updateGroupsWith")
    suspend fun updateGroups(writer: Function2<*, *, *>) {
        // The cast is unchecked, so a writer of another shape fails only when edit calls it.
        // JvmName keeps the two overloads apart on the JVM.
        store.edit(writer as suspend (MutablePreferences) -> Unit)
    }

    /**
     * Checks only the ciphertext key, so this can return true while loadSavedGroup returns null
     * because another of its four keys is missing.
     */
    suspend fun hasSavedGroup(): Boolean {
        return prefs.first()[SettingKeys.pwdCt] != null
    }

    suspend fun loadSavedGroup(): EncryptedBlob? {
        val pref = prefs.first()
        // Any missing key returns null. Base64.decode throws IllegalArgumentException on malformed
        // text.
        val version = pref[SettingKeys.pwdVersion] ?: return null
        val alias = pref[SettingKeys.pwdAlias] ?: return null
        val ivBase64 = pref[SettingKeys.pwdIv] ?: return null
        val ctBase64 = pref[SettingKeys.pwdCt] ?: return null
        return EncryptedBlob(
            version = version,
            keyAlias = alias,
            iv = Base64.decode(ivBase64, Base64.NO_WRAP),
            ciphertext = Base64.decode(ctBase64, Base64.NO_WRAP)
        )
    }

    /**
     * Reads one snapshot and returns the first parsable entry whose server matches, or null.
     */
    suspend fun findGroup(server: String): SavedVpnGroup? {
        val pref = prefs.first()
        return (pref[SettingKeys.savedGroups] ?: emptySet())
            .mapNotNull { parseGroup(it) }
            .firstOrNull { it.server == server }
    }

    /**
     * Matches the raw leading field without parsing, so entries that parseGroup would reject but
     * whose first field matches are also removed.
     */
    suspend fun removeGroup(groupId: String) {
        updateGroups { prefs ->
            val current = prefs[SettingKeys.savedGroups] ?: emptySet()
            // Stored entries start with their key followed by the field separator
            prefs[SettingKeys.savedGroups] = current.filterNot { it.substringBefore(Char(31)) == groupId }.toSet()
        }
    }

    /**
     * Maps the stored preferences to a settings snapshot, with a default for each missing value;
     * the saved group whose server is the stored server is the current one.
     */
    private fun toAppSettings(pref: Preferences): AppSettings {
        // The same defaulted server is used for the returned settings and for matching the current
        // saved group.
        val server = pref[SettingKeys.server] ?: "vpn-server.example"
        val saved = (pref[SettingKeys.savedGroups] ?: emptySet()).mapNotNull { parseGroup(it) }.find { it.server == server }
        // A missing or unknown mode name falls back to ALL_THROUGH_VPN. An unknown theme name
        // below makes valueOf throw, and runCatching turns that into SYSTEM.
        val splitMode = SplitTunnelMode.entries.find { it.name == pref[SettingKeys.splitMode] } ?: SplitTunnelMode.ALL_THROUGH_VPN
        return AppSettings(
            pref[SettingKeys.setupCompleted] ?: false,
            pref[SettingKeys.login] ?: "",
            server,
            pref[SettingKeys.port] ?: 443,
            pref[SettingKeys.tunnelGroup] ?: "VPN_Russia",
            SplitTunnelConfig(splitMode, pref[SettingKeys.splitPackages] ?: emptySet()),
            pref[SettingKeys.showSystemApps] ?: false,
            saved?.id,
            saved?.displayName,
            pref[SettingKeys.askGroupEveryTime] ?: false,
            pref[SettingKeys.autoReconnect] ?: true,
            pref[SettingKeys.unlimitedReconnect] ?: true,
            pref[SettingKeys.reconnectAttempts] ?: 20,
            pref[SettingKeys.reconnectDelay] ?: 10,
            pref[SettingKeys.useDtls] ?: true,
            pref[SettingKeys.forceDtls] ?: false,
            pref[SettingKeys.connectTimeout] ?: 10,
            pref[SettingKeys.requireBiometric] ?: false,
            pref[SettingKeys.hideInRecents] ?: true,
            pref[SettingKeys.blockScreenshots] ?: false,
            pref[SettingKeys.autoStartOnBoot] ?: true,
            runCatching { ThemeMode.valueOf(pref[SettingKeys.themeMode] ?: "SYSTEM") }.getOrDefault(ThemeMode.SYSTEM),
            pref[SettingKeys.showAdvanced] ?: false,
            pref[SettingKeys.checkUpdates] ?: true,
            pref[SettingKeys.trustedWifiEnabled] ?: false,
            pref[SettingKeys.trustedWifiSsids] ?: emptySet(),
        )
    }
}
