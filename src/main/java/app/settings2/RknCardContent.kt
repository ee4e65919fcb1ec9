package app.settings2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState as a0_2
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import app.vpn.components.appTextFieldColors
import app.vpn.theme.AppDimens
import com.valdero.vpn.R

/**
 * The text field and its enabled flag both write through AddressValidationLambda kind 1; editing
 * the text re-sets the flag to false.
 */
class RknCardContent(
    val addressState: a0_2<Any?>,
    val enabledState: a0_2<Any?>,
    val portState: a0_2<Any?>,
    val autoStartState: a0_2<Any?>,
    val selectedServerState: a0_2<Any?>,
    val viewModel: LoginViewModel,
) {

    /** Draws the host, port and tunnel group fields inside the caller's card. */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        val address = addressState.value as String
        val fieldEnabled = enabledState.value as Boolean
        val modifier = Modifier
        // Each handler below depends only on states that are fixed for this instance, so it is
        // created once and never refreshed.
        val fieldTextHandler = remember { AddressValidationLambda(addressState, enabledState, 1) }
        OutlinedTextField(
            address, fieldTextHandler, modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.label_host)) },
            isError = fieldEnabled, singleLine = true, colors = appTextFieldColors(),
        )
        val cardSpacing = AppDimens.spacing
        Spacer(modifier.height(cardSpacing))
        val port = portState.value as String
        // Kind 3 keeps digits only, at most five of them, so non-digit input never reaches
        // portState.
        val portFieldTextHandler = remember { StateSetterLambda(portState, 3) }
        OutlinedTextField(
            port, portFieldTextHandler, modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.label_port)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true, colors = appTextFieldColors(),
        )
        Spacer(modifier.height(cardSpacing))
        val autoStart = autoStartState.value as Boolean
        // Kind 4 stores the expanded value as given.
        val autoStartChangeHandler = remember { StateSetterLambda(autoStartState, 4) }
        // The second state passed here is autoStartState, so the dropdown's expanded flag is the
        // same state as this box's.
        ExposedDropdownMenuBox(autoStart, autoStartChangeHandler) {
            ServerDropdownContent(selectedServerState, autoStartState, viewModel)(this)
        }
    }
}
