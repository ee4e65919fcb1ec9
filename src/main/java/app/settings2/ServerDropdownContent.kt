/*
 * Renders the tunnel group picker of an ExposedDropdownMenuBox in two halves, chosen by kind. Kind
 * 1 draws the read-only anchor field and the menu. It reads serverState as the shown text and
 * portState as the expanded flag. Inside the menu it builds a kind 0 instance on the same states,
 * and that instance lists the fixed groups. Every click goes through DefaultServerAction with both
 * states.
 */
package app.settings2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState as a0_2
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.vpn.components.appTextFieldColors
import com.valdero.vpn.R

class ServerDropdownContent private constructor(
    val serverState: a0_2<Any?>,
    val portState: a0_2<Any?>,
    val viewModel: LoginViewModel,
    val kind: Int,
) {

    /**
     * Putting viewModel first selects kind 0; only the parameter order tells the two public
     * constructors apart.
     */
    constructor(
        viewModel: LoginViewModel,
        serverState: a0_2<Any?>,
        portState: a0_2<Any?>,
    ) : this(serverState, portState, viewModel, 0)

    /**
     * Putting the states first selects kind 1, which is the form the box content calls.
     */
    constructor(
        serverState: a0_2<Any?>,
        portState: a0_2<Any?>,
        viewModel: LoginViewModel,
    ) : this(serverState, portState, viewModel, 1)

    /** Kind 0 is the menu body; the other kind the group field and its menu (scope: the box). */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: Any?) {
        when (kind) {
            0 -> {
                // The group names are fixed here, and each entry is also the text shown for its
                // menu item.
                val tunnelGroups = listOf("VPN_Russia", "VPN_London", "VPN_Czech", "VPN_Italy")
                for (entry in tunnelGroups) {
                    // The handler is cached per entry and rebuilt only when the entry changes.
                    val handler = remember(entry) { DefaultServerAction(entry, serverState, portState, 1) }
                    DropdownMenuItem(text = { Text(entry) }, onClick = { handler.invoke() })
                }
            }
            else -> {
                // Kind 1 needs the box scope for menuAnchor and ExposedDropdownMenu, so any other
                // scope makes this cast throw.
                val receiver = scope as ExposedDropdownMenuBoxScope
                val serverValue = serverState.value as String
                val dropdownExpanded = portState.value as Boolean
                with(receiver) {
                    // The field is read-only and has an empty change handler, so serverState
                    // changes only through menu clicks.
                    OutlinedTextField(
                        serverValue, {}, Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                        readOnly = true,
                        label = { Text(stringResource(R.string.label_tunnel_group)) },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(dropdownExpanded) },
                        singleLine = true, colors = appTextFieldColors(),
                    )
                    // Dismissing the menu stores false in the expanded flag.
                    val dropdownAction = remember { { portState.value = false } }
                    // Kind 0 of this class is the menu body, so the list above renders inside this
                    // menu.
                    ExposedDropdownMenu(dropdownExpanded, dropdownAction) {
                        ServerDropdownContent(viewModel, serverState, portState)(this)
                    }
                }
            }
        }
    }
}
