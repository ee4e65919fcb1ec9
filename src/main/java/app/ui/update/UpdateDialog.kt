/*
 * Renders at most one AlertDialog for the current ProgressHolder: an offer with Download and
 * Later, a progress dialog while downloading, and an install prompt. The dialog keeps no state of
 * its own: every action goes back through the caller's callbacks, which are expected to move the
 * state on.
 */
package app.ui.update

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.screens.DownloadingState
import app.ui.screens.ProgressHolder
import app.ui.screens.ReadyToInstallUpdate
import app.ui.screens.UpdateOffer

/**
 * The update dialog: the offer, the download progress, then the install; other states show
 * nothing here (notices are toasts).
 */
@Composable
fun UpdateDialog(
    state: ProgressHolder,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
    onInstall: () -> Unit,
) {
    // Only three states draw anything. The downloading dialog ignores dismiss requests and has an
    // empty confirm slot, so it stays up until the state changes. Its bar follows the fraction
    // held by each new DownloadingState. Any other state, such as Hidden, Checking or ErrorState,
    // renders nothing here.
    when (state) {
        is UpdateOffer -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("Update ${state.update.versionName}") },
            text = { Text(state.update.releaseNotes) },
            confirmButton = { TextButton(onClick = onDownload) { Text("Download") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } },
        )
        is DownloadingState -> AlertDialog(
            onDismissRequest = {},
            title = { Text("Downloading") },
            text = { Column { LinearProgressIndicator(progress = { state.progress }) } },
            confirmButton = {},
        )
        is ReadyToInstallUpdate -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(com.valdero.R.string.update_ready, state.update.versionName)) },
            confirmButton = { TextButton(onClick = onInstall) { Text("Install") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } },
        )
        else -> Unit
    }
}
