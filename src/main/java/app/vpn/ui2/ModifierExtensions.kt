package app.vpn.ui2

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.res.stringResource

object ModifierExtensions {
    /** Runs [block] for each gesture on [scope], from the first pointer down until all are up. */
    suspend fun connect(scope: PointerInputScope, block: suspend AwaitPointerEventScope.() -> Unit) {
        // awaitEachGesture runs block once per gesture. Between runs it waits for all pointers to
        // lift, even if block returns early.
        scope.awaitEachGesture(block)
    }

    /**
     * A dialog listing [items] with a check box each, checked when in [selected]; a tap hands the
     * item to [onSelect]; the button closes it.
     */
    @JvmStatic
    @Composable
    fun SelectorDialog(
        selected: Set<String>,
        title: String,
        items: List<String>,
        onSelect: (String) -> Unit,
        onDismiss: () -> Unit,
    ) {
        // Both an outside dismiss and OK call onDismiss. The dialog keeps no selection of its own;
        // it shows whatever selected holds when it recomposes.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.ok)) } },
            title = { Text(title) },
            text = {
                Column {
                    for (item in items) {
                        // The tap hands over the item, not the new checked value, so the caller
                        // toggles membership itself.
                        CheckboxRow(item, item in selected) { onSelect(item) }
                    }
                }
            },
        )
    }
}
