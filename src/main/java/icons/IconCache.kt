package icons

import androidx.compose.runtime.Composable
import app.ui.screens.ProgressHolder
import app.ui.update.UpdateDialog

/** The name under which the update dialog's restart lambda calls it. */
object IconCache {
    @JvmStatic
    @Composable
    fun render(state: ProgressHolder, onDownload: () -> Unit, onDismiss: () -> Unit, onInstall: () -> Unit) {
        // Only forwards; renaming the object or method breaks the caller that uses this name.
        UpdateDialog(state, onDownload, onDismiss, onInstall)
    }
}
