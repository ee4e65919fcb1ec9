package app.ui.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import app.settings.model.VpnGroup
import app.update.ui.CardLayout

/** The dialog that asks which gateway group to connect with. */
@Composable
fun GroupSelectionDialog(
    groups: List<VpnGroup>,
    defaultGroupId: String?,
    onGroupSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    CardLayout.showGroupSelector(groups, defaultGroupId, onGroupSelected, onDismiss, currentComposer, 0)
}
