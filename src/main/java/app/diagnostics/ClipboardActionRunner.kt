package app.diagnostics

import android.content.Context
import androidx.compose.ui.platform.ClipboardManager
import app.logging.LogRedactor

/**
 * Kind 0 copies the text report (the same one shared as text), any other kind the log lines only;
 * both are redacted.
 */
class ClipboardActionRunner(
    private val viewModel: DiagnosticsViewModel,
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // The text report is built fresh for the copy, not taken from an earlier share.
            0 -> viewModel.collectReport(LogCopyHandler(clipboard, context, 0), forceRefresh = false)
            else -> {
                // A snapshot of the current entries, one line each. An empty log copies an empty
                // string after redaction.
                val lines = viewModel.logger.logs.value.joinToString("\n") { it.toLogLine() }
                LogCopyHandler(clipboard, context, 1)(LogRedactor.redact(lines))
            }
        }
    }
}
