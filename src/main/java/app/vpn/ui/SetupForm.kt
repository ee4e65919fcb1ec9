/*
 * Draws two blocks of the setup and settings screens. The setup form reads SetupUiState once per
 * composition. It sends every edit, the password visibility toggle and the submit tap back to
 * SetupViewModel, which owns all field values and error flags, so the form keeps no state of its
 * own. CheckUpdatesOption pairs the update-check switch, backed by AppSettings and a toggle built
 * from SettingsViewModel, with a button whose action the caller supplies.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import app.settings.AppSettings
import app.settings2.SettingsToggleLambda
import app.settings2.SettingsViewModel
import app.vpn.components.OutlineActionButton
import app.vpn.components.PrimaryButton
import app.vpn.components.appTextFieldColors
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.ui2.SwitchRow
import com.valdero.R
import vpn.setup.SetupSingletons
import vpn.setup.SetupUiState
import vpn.setup.SetupViewModel

/**
 * The setup form (RknScreenContent kind 4): login and password fields with their error texts, the
 * form's error message, and the submit button, disabled with a spinner while submitting.
 */
@Composable
fun RknScreenContent(viewModel: SetupViewModel, onLogin: () -> Unit, uiState: State<SetupUiState>, colors: AppColors) {
    // Reading uiState.value here ties this composable to the state, so each new SetupUiState
    // redraws the whole form.
    val state = uiState.value
    // The login field shows its error text only while loginError is set; the email keyboard is
    // only a typing hint and does no checking.
    OutlinedTextField(
        value = state.login,
        onValueChange = viewModel::onLoginChange,
        modifier = Modifier.fillMaxWidth(),
        label = SetupSingletons.loginLabel,
        supportingText = if (state.loginError) SetupSingletons.loginErrorText else null,
        isError = state.loginError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true,
        colors = appTextFieldColors(),
    )
    Spacer(Modifier.height(AppDimens.spacingMedium))
    OutlinedTextField(
        value = state.password,
        onValueChange = viewModel::onPasswordChange,
        modifier = Modifier.fillMaxWidth(),
        label = SetupSingletons.passwordLabel,
        trailingIcon = {
            IconButton(onClick = viewModel::togglePasswordVisibility) {
                // The icon shows what a tap will do: the crossed eye while the password is
                // visible, the open eye while it is masked.
                Icon(
                    if (state.passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    contentDescription = null,
                    tint = colors.textSecondary,
                )
            }
        },
        supportingText = if (state.passwordError) SetupSingletons.passwordErrorText else null,
        isError = state.passwordError,
        visualTransformation = if (state.passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
        colors = appTextFieldColors(),
    )
    // Copied to a local so the null check below can smart-cast it to String.
    val errorMessage = state.errorMessage
    if (errorMessage != null) {
        Spacer(Modifier.height(AppDimens.spacingMedium))
        Text(errorMessage, color = colors.errorText, style = MaterialTheme.typography.bodyMedium)
    }
    Spacer(Modifier.height(AppDimens.spacingLarge))
    // The button is disabled and shows its spinner for as long as loading is true, so it takes no
    // further taps while a submit runs; onLogin is handed to submit rather than called here.
    PrimaryButton(
        stringResource(R.string.setup_login),
        onClick = { viewModel.submit(onLogin) },
        enabled = !state.loading,
        loading = state.loading,
    )
}

/**
 * The automatic update check option (RknScreenContent kind 3): its switch, description and the
 * "check now" button.
 */
@Composable
fun CheckUpdatesOption(settings: AppSettings, settingsViewModel: SettingsViewModel, colors: AppColors, onClick: () -> Unit) {
    // The switch reflects settings.checkUpdates; flipping it goes through the toggle built from
    // the view model, not through this composable.
    SwitchRow(stringResource(R.string.rkn_option_title), settings.checkUpdates, SettingsToggleLambda(settingsViewModel, 5))
    Text(stringResource(R.string.rkn_option_description), color = colors.secondaryText, style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(AppDimens.spacingSmall))
    OutlineActionButton(stringResource(R.string.rkn_option_action), onClick)
}
