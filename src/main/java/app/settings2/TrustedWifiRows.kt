/*
 * Builds the trusted Wi-Fi section, and maps a titled on/off row onto a radio row. Two permission
 * launchers are registered first. When fine location is granted, that launcher launches the enable
 * action and then, on API 29 and up, chains to the background-location launcher. The switch goes
 * through a toggle built from both launchers. The list is drawn sorted, each entry with its own
 * remove callback. The input row hands the typed name to a kind-6 toggle and then clears the
 * field.
 */
package app.settings2

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.settings.AppSettings
import app.vpn.components.appTextFieldColors
import app.vpn.theme.AppDimens
import app.vpn.theme.LocalAppColors
import app.vpn.ui2.RadioRow
import app.vpn.ui2.SwitchRow
import com.valdero.vpn.R

/**
 * The trusted Wi-Fi section (SettingsSectionContent mode 2): the switch, which asks for the
 * location permissions first, the trusted names with their remove buttons, and a field to add one.
 */
@Composable
fun TrustedWifiRows(settings: AppSettings, viewModel: LoginViewModel) {
    val colors = LocalAppColors.current
    // The background-location result is ignored, because the option is turned on in the
    // fine-location callback before this launcher is used.
    val backgroundLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Once fine location is granted the option is turned on, and background location is asked for
    // where the system keeps it separate.
    val fineLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            viewModel.launchAction(LocationPermissionAction(viewModel, true, null))
            // Background location is a separate permission only from API 29 on, so it is not
            // requested below that; it is also skipped when it is already granted.
            if (Build.VERSION.SDK_INT >= 29 && !viewModel.hasBackgroundLocationPermission()) {
                backgroundLauncher.launch("android.permission.ACCESS_BACKGROUND_LOCATION")
            }
        }
    }
    // Keyed on both launchers, so the toggle is rebuilt if either launcher instance changes.
    val toggle = remember(viewModel, fineLauncher, backgroundLauncher) {
        SettingsActionLambda(viewModel, fineLauncher, backgroundLauncher, 2)
    }
    SwitchRow(stringResource(R.string.trusted_wifi_enable), settings.trustedWifiEnabled) { enabled -> toggle(enabled) }
    Text(
        stringResource(R.string.trusted_wifi_description),
        color = colors.textSecondary,
        style = MaterialTheme.typography.bodySmall,
    )
    // The handler casts its argument to String and launches one job per call, so two quick clicks
    // launch two removals of the same name.
    val remove = remember(viewModel) { { ssid: Any? -> viewModel.launchAction(RemoveTrustedSsidJob(viewModel, ssid as String)) } }
    // Sorting gives the rows a fixed alphabetical order whatever order the stored names come in;
    // each name also keys its own remembered remove callback.
    for (ssid in settings.trustedWifiSsids.sorted()) {
        val onRemove = remember(ssid, remove) { StringCallbackLambda(0, ssid, remove) }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(ssid, Modifier.weight(1f), color = colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
            TextButton(onClick = { onRemove.invoke() }) {
                Text(stringResource(R.string.trusted_wifi_remove), color = colors.accent)
            }
        }
    }
    Spacer(Modifier.height(AppDimens.itemSpacing))
    val input = remember { mutableStateOf("") }
    // The handler gets the raw field text, surrounding spaces included; only blank input is kept
    // out, by the button's enabled flag.
    val add = remember(viewModel) { SettingsToggleLambda(viewModel, 6) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            input.value, { input.value = it }, Modifier.weight(1f),
            label = { Text(stringResource(R.string.trusted_wifi_ssid)) },
            singleLine = true, colors = appTextFieldColors(),
        )
        Spacer(Modifier.width(AppDimens.sm))
        // The text is handed on before the field is cleared, so the handler gets the typed value.
        TextButton(
            onClick = {
                add(input.value)
                input.value = ""
            },
            enabled = input.value.isNotBlank(),
        ) {
            Text(stringResource(R.string.trusted_wifi_add), color = colors.accent)
        }
    }
}

/** The theme rows are one choice: the settings sections call them SwitchRow with a title. */
@Composable
fun SwitchRow(title: String, checked: Boolean, onCheckedChange: () -> Unit) {
    // The handler takes no value; checked is passed through to the radio row as its selected
    // state.
    RadioRow(title, checked, onCheckedChange)
}
