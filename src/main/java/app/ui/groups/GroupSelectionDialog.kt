/*
 * Shows the groups as a single-choice list in an alert dialog and reports the chosen group's id.
 * The selection is local state that is reset whenever the groups or the default id change. Tapping
 * a row or its radio button sets it, Connect passes it to onGroupSelected, and Cancel or
 * dismissing calls onDismiss with no choice.
 */
package app.ui.groups

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.settings.model.VpnGroup

/**
 * Asks which of the gateway's groups to connect with; the gateway's default (or the first group)
 * is preselected, and the choice hands on the group's id.
 */
@Composable
fun GroupSelectionDialog(
    groups: List<VpnGroup>,
    defaultGroupId: String?,
    onGroupSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Example: with ids a and b and default b, b is selected; with default x or null, a is
    // selected; an empty list leaves null, which disables Connect.
    var selected by remember(groups, defaultGroupId) {
        mutableStateOf(groups.firstOrNull { it.id == defaultGroupId }?.id ?: groups.firstOrNull()?.id)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Choose a group") },
        text = {
            Column {
                for (group in groups) {
                    // The row and its radio button set the same id, so either can be tapped;
                    // duplicate ids would mark every matching row as selected.
                    Row(
                        Modifier.selectable(selected = group.id == selected, onClick = { selected = group.id }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = group.id == selected, onClick = { selected = group.id })
                        Text(group.displayName)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { selected?.let(onGroupSelected) }, enabled = selected != null) { Text("Connect") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
