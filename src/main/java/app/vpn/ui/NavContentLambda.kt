/*
 * Renders one of several Compose fragments, chosen by the integer kind, from three untyped slots
 * that each branch casts to the types it needs. Kind 0 draws bottom-bar items and kind 1 rail
 * items, both from RootScreen.navItems. Kind 2 draws country chips, kind 3 diagnostics buttons and
 * kind 4 three login fields. Kind 5 draws a title row with a chevron, and every other kind draws
 * the saved-group section. Callers must pair each kind with matching slot values, or the casts
 * throw at composition time. Click handlers are kept with remember, so a handler is rebuilt only
 * when its keys change.
 */
package app.vpn.ui

import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.AppIcons
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemColors
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import app.vpn.components.appTextFieldColors
import app.vpn.ui2.VpnScreens
import app.settings.AppSettings as SettingsState
import app.vpn2.vpnCountries
import app.diagnostics.ClipboardActionRunner
import app.diagnostics.DiagnosticsViewModel
import app.diagnostics.ShareActionRunner
import app.settings2.LoginViewModel
import app.settings2.SettingsToggleLambda
import app.settings2.ThemeSelectLambda
import com.valdero.R

/** Composable content for several screens, chosen by [kind]. */
@Suppress("UNCHECKED_CAST")
class NavContentLambda(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int,
) {
    /**
     * Only kind 0 reads scope, which must then be a RowScope; every other branch ignores it.
     */
    @Composable
    operator fun invoke(scope: Any?) {
        // Any value outside 0 to 5, negatives included, falls through to the saved-group branch at
        // the end.
        when (kind) {
            // NavigationBarItem is an extension on RowScope, so scope is cast here; a null or
            // non-Row scope throws.
            0 -> with(scope as RowScope) {
                for (item in RootScreen.navItems) {
                    // An item is selected when its route matches the current destination or any
                    // parent graph in its hierarchy, so a screen nested under an item's graph
                    // still lights that item; a null destination yields null, which is not true,
                    // so nothing is selected.
                    val selected = (primary as NavDestination?)
                        ?.hierarchy?.any { it.route == item.route } == true
                    val onNavigate = secondary as (String) -> Unit
                    // The handler is rebuilt only when onNavigate or item changes; the trailing 0
                    // differs from the 1 used by the rail branch.
                    val onClick = remember(onNavigate, item) { InvokeAction(onNavigate, item, 0) }
                    NavigationBarItem(
                        selected = selected,
                        onClick = onClick,
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.label) },
                        colors = tertiary as NavigationBarItemColors,
                    )
                }
            }
            // Same selection and handler logic as kind 0, but the rail items need no RowScope and
            // tertiary must be NavigationRailItemColors.
            1 -> {
                for (item in RootScreen.navItems) {
                    val selected = (primary as NavDestination?)
                        ?.hierarchy?.any { it.route == item.route } == true
                    val onNavigate = secondary as (String) -> Unit
                    val onClick = remember(onNavigate, item) { InvokeAction(onNavigate, item, 1) }
                    NavigationRailItem(
                        selected = selected,
                        onClick = onClick,
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.label) },
                        colors = tertiary as NavigationRailItemColors,
                    )
                }
            }
            2 -> {
                val colors = secondary as AppColors
                // The unchecked cast accepts any two-argument function; its parameter types are
                // not checked here.
                val onSelect = tertiary as Function2<*, *, *>
                for (country in vpnCountries) {
                    // primary must be a non-null String id; a chip is selected when its country id
                    // equals it.
                    val selected = country.id == primary as String
                    // ClickAction receives 4, the selection callback and this country, and is
                    // remembered per callback and country.
                    val onClick = remember(onSelect, country) { ClickAction(4, onSelect, country) }
                    // Clip comes first so border, background and the click ripple all follow the
                    // circle; padding comes last so the whole pill, not just the text, takes
                    // clicks. Selected chips get an accent border and a 14% accent fill; others
                    // get outline and surface colors.
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .border(1.dp, if (selected) colors.accent else colors.outline, CircleShape)
                            .background(if (selected) colors.accent.copy(alpha = 0.14f) else colors.surface)
                            .clickable(onClick = onClick)
                            .padding(horizontal = AppDimens.spacing, vertical = AppDimens.spacingSmall),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(country.flag, style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.width(6.dp))
                        // maxLines = 1 keeps long country labels from wrapping the chip.
                        Text(
                            country.label,
                            color = if (selected) colors.accent else colors.text,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            3 -> {
                val vm = primary as DiagnosticsViewModel
                val clipboard = secondary as ClipboardManager
                val context = tertiary as Context
                // The two ClipboardActionRunner instances differ only by the final argument, 0 for
                // the filled button and 1 for the outlined one, and each is remembered against vm,
                // clipboard and context.
                val onClick = remember(vm, clipboard, context) { ClipboardActionRunner(vm, clipboard, context, 0) }
                Button(onClick = onClick, content = DiagnosticsIcons.copy)
                val onClick1 = remember(vm, clipboard, context) { ClipboardActionRunner(vm, clipboard, context, 1) }
                OutlinedButton(onClick = onClick1, content = DiagnosticsIcons.copyRaw)
                // ShareActionRunner takes no clipboard, so it is keyed only on vm and context; 0
                // and 1 separate the share and save buttons.
                val onClick2 = remember(vm, context) { ShareActionRunner(vm, context, 0) }
                OutlinedButton(onClick = onClick2, content = DiagnosticsIcons.share)
                val onClick3 = remember(vm, context) { ShareActionRunner(vm, context, 1) }
                OutlinedButton(onClick = onClick3, content = DiagnosticsIcons.save)
                // The bound reference vm::clear is passed directly instead of through remember.
                OutlinedButton(onClick = vm::clear, content = DiagnosticsIcons.clear)
            }
            4 -> {
                // Each field reads its MutableState value and writes back through a
                // TextStateSetter tagged 0, 1 or 2.
                val userState = primary as MutableState<String>
                OutlinedTextField(
                    value = userState.value,
                    onValueChange = remember { TextStateSetter(userState, 0) },
                    modifier = Modifier.fillMaxWidth(),
                    label = LoginFieldLabels.userLabel,
                    singleLine = true,
                    colors = appTextFieldColors(),
                )
                Spacer(Modifier.height(AppDimens.spacing))
                val passwordState = secondary as MutableState<String>
                OutlinedTextField(
                    value = passwordState.value,
                    onValueChange = remember { TextStateSetter(passwordState, 1) },
                    modifier = Modifier.fillMaxWidth(),
                    label = LoginFieldLabels.passwordLabel,
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    colors = appTextFieldColors(),
                )
                Spacer(Modifier.height(AppDimens.spacing))
                val keyState = tertiary as MutableState<String>
                OutlinedTextField(
                    value = keyState.value,
                    onValueChange = remember { TextStateSetter(keyState, 2) },
                    modifier = Modifier.fillMaxWidth(),
                    label = LoginFieldLabels.keyLabel,
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    colors = appTextFieldColors(),
                )
            }
            // secondary must be a non-null String title; tertiary is an optional subtitle.
            5 -> {
                val colors = primary as AppColors
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the text column the remaining width, keeping the chevron
                    // pinned to the row's end.
                    Column(Modifier.weight(1f)) {
                        Text(
                            secondary as String,
                            color = colors.text,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // A null or empty subtitle leaves only the title in the column.
                        val subtitle = tertiary as String?
                        if (!subtitle.isNullOrEmpty()) {
                            Text(
                                subtitle,
                                color = colors.textMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    Icon(AppIcons.chevron, contentDescription = null, tint = colors.textMuted)
                }
            }
            else -> {
                // Default branch: primary must be SettingsState, secondary AppColors and tertiary
                // LoginViewModel.
                val settings = primary as SettingsState
                val colors = secondary as AppColors
                val vm = tertiary as LoginViewModel
                val groupLabel = settings.savedGroupDisplayName
                // With a saved group the heading formats its display name into vpn_saved_group;
                // otherwise vpn_no_group is shown.
                val heading = if (groupLabel != null) {
                    stringResource(R.string.vpn_saved_group, groupLabel)
                } else {
                    stringResource(R.string.vpn_no_group)
                }
                Text(heading, color = colors.textSubtle, style = MaterialTheme.typography.bodyLarge)
                // Remembered per vm, so the toggle handler survives recomposition while the view
                // model stays the same.
                val onCheckedChange = remember(vm) {
                    SettingsToggleLambda(vm, 0)
                }
                // The switch shows settings.askGroupEveryTime and reports changes through the
                // remembered handler.
                VpnScreens.switchRow(
                    label = stringResource(R.string.vpn_account_overrides),
                    checked = settings.askGroupEveryTime,
                    onCheckedChange = onCheckedChange,
                )
                // The clear button appears only when savedGroupDisplayName is non-null.
                if (groupLabel != null) {
                    val onClick = remember(vm) { ThemeSelectLambda(vm, 0) }
                    TextButton(onClick = onClick) {
                        Text(stringResource(R.string.vpn_clear_saved_group), color = colors.accent)
                    }
                }
            }
        }
    }
}
