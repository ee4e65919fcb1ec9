package app.settings2

class SaveTrimmedInputJob(
    private val input: String,
    private val holder: LoginViewModel
) {
    /**
     * Input is trimmed, and blank input removes nothing.
     */
    suspend fun run() {
        val trimmed = input.trim()
        if (trimmed.isBlank()) return
        holder.settings.removeGroup(trimmed)
    }
}
