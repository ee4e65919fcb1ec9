package app.settings2

import app.settings.SetLogin
import app.settings.SetSetupCompleted

class ResetSettingsJob(
    private val holder: LoginViewModel
) {
    /**
     * Clears credentials first, then the login, then marks setup as not
     * completed.
     */
    suspend fun run() {
        holder.credentials.clearCredentials()
        holder.settings.updateGroups(SetLogin("", null))
        holder.settings.updateGroups(SetSetupCompleted(false, null))
    }
}
