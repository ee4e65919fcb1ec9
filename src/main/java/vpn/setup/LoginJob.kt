/*
 * Runs one submit: stores the trimmed login and the password as a char array, then sets connecting
 * so ConnectionStateCollector reacts, then calls onSuccess.
 */
package vpn.setup

/**
 * Сохраняет учётные данные, отмечает начало подключения и вызывает [onSuccess].
 */
internal class LoginJob(
    private val viewModel: SetupViewModel,
    private val form: SetupUiState,
    private val onSuccess: () -> Unit
) {
    suspend fun run() {
        val normalizedLogin = form.login.trim()
        val passwordChars = form.password.toCharArray()

        viewModel.credentials.saveCredentials(normalizedLogin, passwordChars)

        viewModel.connecting = true

        onSuccess()
    }
}
