/*
 * Holds the setup form's fields, error flags, submitting flag and message. passwordVisible and
 * loading are read-only aliases of showPassword and submitting.
 */
package vpn.setup

/**
 * Иммутабельное состояние экрана настройки.
 */
data class SetupUiState(
    val login: String,
    val password: String,
    val showPassword: Boolean,
    val server: String,
    val loginError: Boolean,
    val passwordError: Boolean,
    val submitting: Boolean,
    val errorMessage: String?
) {
    val passwordVisible: Boolean get() = showPassword
    val loading: Boolean get() = submitting
}
