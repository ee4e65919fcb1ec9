/*
 * Reads the current settings once, saves credentials under their login, blanks the spaces array,
 * then reports completion with true.
 */
package app.settings2

import kotlinx.coroutines.flow.first

class ReadAndClearJob(
    private val holder: LoginViewModel,
    private val chars: CharArray,
    private val spaces: CharArray,
    private val onDone: SuspendAction
) {
    suspend fun run() {
        val settings = holder.settings.groups.first()
        holder.credentials.saveCredentials(settings.login, chars)
        spaces.fill(' ')
        onDone(true)
    }
}
