/*
 * Owns the setup form state and drives a login. Field edits copy a new SetupUiState into the flow.
 * submit validates the form, sets submitting and launches a LoginJob. From init until the view
 * model is cleared, the manager's state flow is fed to a ConnectionStateCollector, which acts only
 * while connecting is true.
 */
package vpn.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.credentials.CredentialStore
import app.settings.GroupRepository
import app.vpn.manager.VpnConnectionManager as ConnectionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SetupViewModel(
    val credentials: CredentialStore,
    val settings: GroupRepository,
    val manager: ConnectionManager
) : ViewModel() {

    /**
     * Public so the collector and LoginJob can reach it; the UI gets the read-only state below.
     */
    val mutableState = MutableStateFlow(
        SetupUiState(
            login = "",
            password = "",
            showPassword = false,
            server = "vpn-gateway.example",
            loginError = false,
            passwordError = false,
            submitting = false,
            errorMessage = null
        )
    )

    val state: StateFlow<SetupUiState> = mutableState.asStateFlow()

    /**
     * Set by LoginJob and cleared by the collector. It is a plain field outside the flow, so
     * changing it causes no recomposition.
     */
    var connecting = false

    init {
        // Следим за состоянием VPN, пока жив ViewModel
        viewModelScope.launch {
            manager.state.collect(ConnectionStateCollector(this@SetupViewModel))
        }
    }

    fun onLoginChange(login: String) {
        // Editing a field clears that field's error flag and any connection error message.
        mutableState.update { it.copy(login = login, loginError = false, errorMessage = null) }
    }

    fun onPasswordChange(password: String) {
        mutableState.update { it.copy(password = password, passwordError = false, errorMessage = null) }
    }

    fun togglePasswordVisibility() {
        mutableState.update { it.copy(showPassword = !it.showPassword) }
    }

    /**
     * Checks the form; with a login and a password it stores them and asks for the connection.
     * An empty field shows its error and stores nothing.
     */
    fun submit(onSuccess: () -> Unit) {
        val form = mutableState.value
        val loginError = form.login.isBlank()
        val passwordError = form.password.isEmpty()
        // A login of only spaces counts as missing, but a password of one space is accepted. A
        // submit that arrives while one is still running is dropped.
        if (loginError || passwordError || form.submitting) {
            mutableState.update { it.copy(loginError = loginError, passwordError = passwordError) }
            return
        }
        mutableState.update { it.copy(submitting = true, errorMessage = null) }
        // form is the snapshot read before submitting was set, so LoginJob uses the values as they
        // were at submit time.
        viewModelScope.launch {
            LoginJob(this@SetupViewModel, form, onSuccess).run()
        }
    }
}
