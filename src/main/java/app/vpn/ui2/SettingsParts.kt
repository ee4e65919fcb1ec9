/*
 * Small building blocks of the settings and about screens. Each one reads its values from its
 * arguments, AppSettings or the theme's LocalAppColors. User actions go straight to
 * SettingsViewModel or to a callback, and none of these composables keeps state of its own. Two
 * sections pass a fixed number argument to a shared helper (NavContentLambda, SettingsOptions),
 * and the update section reuses CheckUpdatesOption.
 */
package app.vpn.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.settings.AppSettings
import app.settings2.SettingsOptions
import app.settings2.SettingsViewModel
import app.vpn.components.DetailRow
import app.vpn.components.Section
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.AppIcons
import app.vpn.theme.LocalAppColors
import app.vpn.ui.NavContentLambda
import app.vpn.ui.CheckUpdatesOption
import com.valdero.R

/** The About card: the installed version and the battery-optimisation shortcut. */
@Composable
fun AboutCardContent() {
    val context = LocalContext.current
    // The version is read from the package manager on every composition; versionName may be null,
    // and then it shows as an empty value.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    DetailRow(stringResource(R.string.about_version), version)
    BatteryOptimizationRow()
}

/** The text of the card that opens the system VPN settings. */
@Composable
fun SystemSettingsContent(colors: AppColors) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the text column all the width that is left over, keeping the chevron
        // against the end edge.
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.vpn_system_settings), color = colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
            Text(
                stringResource(R.string.vpn_system_settings_description),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Icon(AppIcons.chevron, contentDescription = null, tint = colors.textSecondary)
    }
}

/** The connection section: saved group, "ask group every time", clear saved group. */
@Composable
fun SettingsBlock(settings: AppSettings, colors: AppColors, viewModel: SettingsViewModel) {
    NavContentLambda(settings, colors, viewModel, 6)(null)
}

/** The theme and advanced-info section. */
@Composable
fun SettingsExtras(settings: AppSettings, viewModel: SettingsViewModel) {
    Section(stringResource(R.string.section_appearance)) { SettingsOptions(3, settings, viewModel) }
}

/** The application section: automatic update checks and "check now". */
@Composable
fun SettingsActions(
    settings: AppSettings,
    viewModel: SettingsViewModel,
    colors: AppColors,
    onCheckUpdates: (() -> Unit)?,
) {
    // A null callback becomes a no-op, so the check-now button still appears but does nothing when
    // tapped.
    CheckUpdatesOption(settings, viewModel, colors, onCheckUpdates ?: {})
}

/**
 * A label with a trailing check box, where the whole row is the touch target: a tap anywhere
 * reports the opposite of checked, and the box itself reports through the same callback. The row
 * keeps no state, so it only changes when the caller passes a new checked value. The 48 dp minimum
 * height keeps even a short row a full-size target.
 */
@Composable
fun CheckboxRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clickable { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes the remaining width with end padding, so long text wraps before it
        // reaches the box.
        Text(
            label,
            Modifier
                .weight(1f)
                .padding(end = AppDimens.sm),
            color = colors.textPrimary,
            lineHeight = 18.sp,
            style = MaterialTheme.typography.bodyLarge,
        )
        Checkbox(
            checked,
            onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = colors.primary, uncheckedColor = colors.textSecondary),
        )
    }
}

/** The note under the reconnection settings. */
@Composable
fun SettingsSectionFooter() {
    Text(
        stringResource(R.string.settings_reconnect_footer),
        color = LocalAppColors.current.textMuted,
        style = MaterialTheme.typography.bodySmall,
    )
}
