/*
 * Shows a server form seeded from the view model's state and sends its values back through the
 * view model. Six remembered states hold the host, the port text, the tunnel group, an expanded
 * flag, a host-error flag and an error message. The form panel's content gets the host, port,
 * group and expanded states to read and write. Save passes the three values to saveServer together
 * with a callback built over the error flag and text, and reset runs a default-server action.
 */
package app.settings2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.vpn.components.OutlineActionButton
import app.vpn.components.PrimaryButton
import app.vpn.components.TopBar
import app.vpn.theme.AppDimens
import app.vpn.theme.LocalAppColors
import app.vpn.ui.FormPanel
import com.valdero.vpn.R

/**
 * The server screen: host, port and tunnel group. Save stores them when the host and port are
 * valid, otherwise the field is marked and the error text shown; reset restores the defaults.
 * The fields are seeded once from the settings.
 */
@Composable
fun ServerScreen(viewModel: LoginViewModel = hiltViewModel(), onBack: (() -> Unit)? = null) {
    // Nothing is drawn while the state flow holds null; the composable returns early and draws
    // once a value arrives.
    val current = viewModel.state.collectAsState().value ?: return
    val colors = LocalAppColors.current
    // The states are typed Any?, and the reads below cast them back, so host, port and group must
    // only ever hold Strings or the save click throws a ClassCastException.
    val host = remember { mutableStateOf<Any?>(current.server) }
    val port = remember { mutableStateOf<Any?>(current.port.toString()) }
    val group = remember { mutableStateOf<Any?>(current.tunnelGroup) }
    val expanded = remember { mutableStateOf<Any?>(false) }
    val hostError = remember { mutableStateOf<Any?>(false) }
    val errorText = remember { mutableStateOf<Any?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TopBar(stringResource(R.string.section_server), onBack)
        Column(
            Modifier
                .fillMaxWidth()
                .padding(AppDimens.screenPadding),
            verticalArrangement = Arrangement.spacedBy(AppDimens.itemSpacing),
        ) {
            FormPanel(Modifier.fillMaxWidth()) { RknCardContent(host, hostError, port, expanded, group, viewModel)() }
            (errorText.value as String?)?.let { Text(it, color = colors.error) }
            // Keyed on the view model only, so the same lambda is kept across recompositions; it
            // reads the states' values at click time rather than capturing them when it is built.
            val onSave = remember(viewModel) {
                {
                    viewModel.saveServer(
                        host.value as String, port.value as String, group.value as String,
                        AddressValidationLambda(hostError, errorText, 0),
                    )
                }
            }
            PrimaryButton(stringResource(R.string.save), onSave)
            // The reset action gets the host and port states as well as the view model.
            val onReset = remember(viewModel) { DefaultServerAction(viewModel, host, port, 0) }
            OutlineActionButton(stringResource(R.string.server_reset_default), { onReset.invoke() })
        }
    }
}
