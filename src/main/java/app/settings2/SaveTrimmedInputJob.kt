package app.settings2

import app.settings.SetLogin

class SaveTrimmedInputJob(
    private val input: String,
    private val holder: LoginViewModel
) {
    /**
     * Stores the trimmed input as the login; blank input saves nothing.
     */
    suspend fun run() {
        val trimmed = input.trim()
        if (trimmed.isBlank()) return
        holder.settings.updateGroups(SetLogin(trimmed, null))
    }
}
