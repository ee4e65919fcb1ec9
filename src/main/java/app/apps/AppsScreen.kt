/*
 * Draws the split-tunnel screen from the view model's state and sends every input back to the view
 * model, which holds the edit until the save button is pressed. The mode radio rows and the save
 * button are always shown. The search field, system-apps switch, filter chips and app list appear
 * only when the mode is not ALL_THROUGH_VPN. The list shows the state's visibleApps, so this
 * screen only sets query, filter and switch and never filters anything itself. Mode and query
 * edits go through remembered InputAction objects; all other inputs call view model methods
 * directly.
 */
package app.apps

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.R
import app.settings.model.SplitTunnelMode
import app.vpn.components.SettingsCard
import app.vpn.components.TopBar
import app.vpn.components.appTextFieldColors
import app.vpn.theme.AppDimens
import app.vpn.theme.LocalAppColors
import app.vpn.ui.InputAction

/**
 * The split-tunnel screen: the mode, and for the selective modes the installed apps to pick from
 * (search, filter, system apps switch). Nothing is stored until the save button is pressed.
 */
@Composable
internal fun AppsScreen(onBack: () -> Unit, vm: AppViewModel = hiltViewModel()) {
    // Collecting the state flow here makes every new state emitted by the view model recompose the
    // screen.
    val state by vm.state.collectAsState()
    val colors = LocalAppColors.current
    // remember keyed on vm keeps the same action object across recompositions and builds a new one
    // only when a different view model is passed in.
    val onModeChange = remember(vm) { InputAction(2, vm) }
    val onQueryChange = remember(vm) { InputAction(3, vm) }
    Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(R.string.connected_split_tunnel), onBack)
        Column(
            Modifier.padding(horizontal = AppDimens.screenPadding),
            verticalArrangement = Arrangement.spacedBy(AppDimens.sm),
        ) {
            // The three modes in display order, each paired with its label resource.
            for ((mode, label) in listOf(
                SplitTunnelMode.ALL_THROUGH_VPN to R.string.split_mode_all,
                SplitTunnelMode.ONLY_SELECTED to R.string.split_mode_only,
                SplitTunnelMode.ALL_EXCEPT_SELECTED to R.string.split_mode_except,
            )) {
                // The whole row is clickable, so tapping the label selects the mode just as the
                // radio button does.
                Row(
                    Modifier.fillMaxWidth().clickable { onModeChange(mode) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = state.mode == mode, onClick = { onModeChange(mode) })
                    Text(stringResource(label), color = colors.textPrimary)
                }
            }
            // Stays visible until the OK button's handler changes the state.
            if (state.showReconnectPrompt) {
                SettingsCard(Modifier.fillMaxWidth()) {
                    Text("Saved. The change applies when the VPN connects again.", color = colors.textPrimary)
                    TextButton(onClick = vm::resetFilters) { Text("OK") }
                }
            }
            // Enabled only while the edit differs from what is stored; its content is the shared
            // check mark plus "Save".
            Button(onClick = vm::applyLater, enabled = state.changed, content = IconDefaults.icon)
        }
        // In ALL_THROUGH_VPN mode the selection stays in state but is neither shown nor editable.
        if (state.mode != SplitTunnelMode.ALL_THROUGH_VPN) {
            Column(
                Modifier.padding(AppDimens.screenPadding),
                verticalArrangement = Arrangement.spacedBy(AppDimens.sm),
            ) {
                OutlinedTextField(
                    value = state.query,
                    onValueChange = { onQueryChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Search") },
                    singleLine = true,
                    colors = appTextFieldColors(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Show system apps", Modifier.weight(1f), color = colors.textPrimary)
                    Switch(checked = state.showSystemApps, onCheckedChange = vm::setShowSystemApps)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(AppDimens.sm)) {
                    // One chip per AppFilter in declaration order. The Selected count is the size
                    // of the whole selection, not of the visible rows: with 3 apps selected, one
                    // of them a system app and the switch off, the chip reads 3 while that filter
                    // lists 2.
                    for (filter in AppFilter.entries) {
                        FilterChip(
                            selected = state.filter == filter,
                            onClick = { vm.setFilter(filter) },
                            label = {
                                Text(
                                    when (filter) {
                                        AppFilter.ALL -> "All"
                                        AppFilter.SELECTED -> "Selected (${state.selectedApps.size})"
                                        AppFilter.NOT_SELECTED -> "Not selected"
                                    },
                                )
                            },
                        )
                    }
                }
            }
            // The spinner sits above the list rather than replacing it, so the list still renders
            // whatever apps the state holds.
            if (state.loading) {
                Box(Modifier.fillMaxWidth().padding(AppDimens.lg), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // weight(1f) gives the list the height left over in the outer column, so only the list
            // scrolls and the controls above it stay fixed.
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // Keying rows by package name keeps each row's identity when the filter or query
                // changes. Lazy lists reject duplicate keys, so package names must be unique
                // within visibleApps.
                items(state.visibleApps, key = { it.packageName }) { app ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { vm.toggleApp(app.packageName) }
                            .padding(horizontal = AppDimens.screenPadding, vertical = AppDimens.xs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The checkbox and the row call the same toggle, so a tap on either flips
                        // membership in selectedApps.
                        Checkbox(checked = app.packageName in state.selectedApps, onCheckedChange = { vm.toggleApp(app.packageName) })
                        Column(Modifier.weight(1f)) {
                            Text(app.label, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                            Text(app.packageName, color = colors.textMuted, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
