package app.settings2

import app.settings.SetSetupCompleted

class ResetSettingsJob(
    private val holder: LoginViewModel
) {
    /**
     * Clears credentials first, then removes the group with an empty name, then marks setup as not
     * completed.
     */
    suspend fun run() {
        holder.credentials.clearCredentials()
        holder.settings.removeGroup("")
        holder.settings.updateGroups(SetSetupCompleted(false, null))
    }
}
