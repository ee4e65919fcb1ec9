/*
 * Renders one settings section, picked by mode, as rows whose checked state or value comes from
 * the AppSettings snapshot passed in. Each row's change handler is a small lambda object built
 * from the view model and a numeric code. Rows that only matter when another option is on are
 * emitted only while that option is true in the snapshot, so they appear or vanish on the next
 * recomposition. SettingsOptions builds and invokes the class, and the CounterField wrapper passes
 * onValueChange to the ui2 stepper's onChange.
 */
package app.settings2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.vpn.components.OutlineActionButton
import app.settings.AppSettings
import app.settings.ThemeMode
import app.vpn.theme.AppDimens
import app.vpn.ui2.CheckboxRow
import app.vpn.ui2.CounterField
import app.vpn.ui2.SettingsSectionFooter
import app.vpn.ui2.SwitchRow
import com.valdero.vpn.R

/**
 * Содержимое секций настроек.
 */
class SettingsSectionContent(
    private val mode: Int,
    private val settings: AppSettings,
    private val state: LoginViewModel
) {

    /**
     * Draws the rows of the section inside the caller's column: `SettingsSectionContent(mode,
     * settings, viewModel)()`.
     */
    @Composable
    operator fun invoke() {
        // Mode picks the section: 0 behaviour, 1 security, 2 trusted Wi-Fi; every other value falls
        // through to the extra section.
        when (mode) {
            // Behaviour section: the only one that ends with a spacer and footer, and the only one
            // with rows that depend on other options.
            0 -> {
                // Поведение
                // auto reconnect
                CheckboxRow(
                    label = stringResource(R.string.settings_auto_reconnect),
                    checked = settings.autoReconnect,
                    onCheckedChange = SettingsActionLambda(0, settings, state)
                )
                // Read once so the unlimited checkbox and the attempts counter below agree; with
                // autoReconnect off and unlimitedReconnect on both rows are hidden, while with
                // both off the counter still shows.
                val unlimitedReconnect = settings.unlimitedReconnect
                if (settings.autoReconnect) {
                    CheckboxRow(
                        label = stringResource(R.string.settings_unlimited_reconnect),
                        checked = unlimitedReconnect,
                        onCheckedChange = SettingsToggleLambda(state, 1)
                    )
                }
                // auto connect on boot
                CheckboxRow(
                    label = stringResource(R.string.settings_auto_connect_on_boot),
                    checked = settings.autoStartOnBoot,
                    onCheckedChange = SettingsToggleLambda(state, 2)
                )

                // XSocket
                CheckboxRow(
                    label = stringResource(R.string.settings_use_xsocket),
                    checked = settings.useDtls,
                    onCheckedChange = SettingsActionLambda(1, settings, state)
                )

                // The force option is shown only while useDtls is true in this snapshot.
                if (settings.useDtls) {
                    CheckboxRow(
                        label = stringResource(R.string.settings_force_xsocket),
                        checked = settings.forceDtls,
                        onCheckedChange = SettingsToggleLambda(state, 3)
                    )
                }

                // Hidden whenever unlimitedReconnect is true; otherwise the stepper is given
                // bounds 0 to 20, so zero attempts is a permitted value.
                if (!unlimitedReconnect) {
                    CounterField(
                        label = stringResource(R.string.settings_reconnect_attempts),
                        value = settings.reconnectAttempts,
                        min = 0,
                        max = 20,
                        onValueChange = SettingsActionLambda(2, settings, state)
                    )
                }

                // Delay bounds are 1 to 120, so unlike attempts the delay cannot be set to zero.
                CounterField(
                    label = stringResource(R.string.settings_reconnect_delay),
                    value = settings.reconnectDelaySeconds,
                    min = 1,
                    max = 120,
                    onValueChange = SettingsActionLambda(3, settings, state)
                )

                // Timeout bounds are 5 to 120; the three counters route to SettingsActionLambda
                // with codes 2, 3 and 4 in turn.
                CounterField(
                    label = stringResource(R.string.settings_connect_timeout),
                    value = settings.connectTimeoutSeconds,
                    min = 5,
                    max = 120,
                    onValueChange = SettingsActionLambda(4, settings, state)
                )

                Spacer(Modifier.height(AppDimens.sectionSpacing))
                SettingsSectionFooter()
            }

            // Security section: three independent checkboxes with codes 5, 6 and 7, no dependent
            // rows and no footer.
            1 -> {
                // Безопасность
                // require biometric
                CheckboxRow(
                    label = stringResource(R.string.settings_require_biometric),
                    checked = settings.requireBiometric,
                    onCheckedChange = SettingsActionLambda(5, settings, state)
                )
                // hide in recents
                CheckboxRow(
                    label = stringResource(R.string.settings_hide_in_recents),
                    checked = settings.hideInRecents,
                    onCheckedChange = SettingsActionLambda(6, settings, state)
                )
                // block screenshots
                CheckboxRow(
                    label = stringResource(R.string.settings_block_screenshots),
                    checked = settings.blockScreenshots,
                    onCheckedChange = SettingsActionLambda(7, settings, state)
                )
            }

            // Trusted Wi-Fi rows are drawn by TrustedWifiRows with the same snapshot and view
            // model.
            2 -> TrustedWifiRows(settings, state)

            else -> {
                // Дополнительно
                // theme mode
                val themeMode = settings.themeMode
                // The three theme switches act as one choice: each is checked only when themeMode
                // equals its own value, so at most one is on, and each passes its own code, 1 to
                // 3, to ThemeSelectLambda.
                SwitchRow(
                    title = stringResource(R.string.theme_mode_system),
                    checked = themeMode == ThemeMode.SYSTEM,
                    onCheckedChange = ThemeSelectLambda(state, 1)
                )
                SwitchRow(
                    title = stringResource(R.string.theme_mode_light),
                    checked = themeMode == ThemeMode.LIGHT,
                    onCheckedChange = ThemeSelectLambda(state, 2)
                )
                SwitchRow(
                    title = stringResource(R.string.theme_mode_dark),
                    checked = themeMode == ThemeMode.DARK,
                    onCheckedChange = ThemeSelectLambda(state, 3)
                )

                // show advanced info
                CheckboxRow(
                    label = stringResource(R.string.settings_show_advanced_info),
                    checked = settings.showAdvancedInfo,
                    onCheckedChange = SettingsToggleLambda(state, 4)
                )

                // asks the system to add the quick-settings tile
                val context = LocalContext.current
                // Keyed on the context so the same action object is kept across recompositions and
                // rebuilt only when the context changes.
                val onAddTile = remember(context) { TileAndBatteryAction(context, 0) }
                OutlineActionButton(stringResource(R.string.settings_add_tile), onAddTile)
            }
        }
    }
}

/** The settings screen's name for a section: mode 0 behaviour, 1 security, 2 trusted Wi-Fi, else extra. */
@Composable
fun SettingsOptions(mode: Int, settings: AppSettings, viewModel: LoginViewModel) {
    // Builds a new SettingsSectionContent on each call and invokes it at once, so its rows go into
    // whatever layout the caller provides.
    SettingsSectionContent(mode, settings, viewModel)()
}

/** The stepper of the settings screen, under the parameter name the sections use. */
@Composable
fun CounterField(label: String, value: Int, min: Int, max: Int, onValueChange: (Int) -> Unit) {
    // Fully qualified so the call reaches the ui2 stepper rather than this same-named function;
    // all arguments pass through unchanged.
    app.vpn.ui2.CounterField(label = label, value = value, min = min, max = max, onChange = onValueChange)
}
