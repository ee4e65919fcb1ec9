package vpn.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.credentials.CredentialStore
import app.settings.GroupRepository
import app.vpn.manager.ConnectionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SetupViewModel(
    val credentials: CredentialStore,
    val settings: GroupRepository,
    val manager: ConnectionManager
) : ViewModel() {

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
     * Shared with ConnectionStateCollector and LoginJob. It is true from a login until the next
     * Connected or Error state.
     */
    var connecting = false

    init {
        // Следим за состоянием VPN, пока жив ViewModel
        viewModelScope.launch {
            // Collection runs in viewModelScope and stops when the ViewModel is cleared. Every
            // state is handed to the collector.
            manager.state.collect(ConnectionStateCollector(this@SetupViewModel))
        }
    }
}
