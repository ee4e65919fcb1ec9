/*
 * Puts the given text on the clipboard and confirms it with a short toast. It implements (String)
 * -> Unit, so it can be passed wherever a report-text callback is taken. For every value of kind,
 * the same two steps run.
 */
package app.diagnostics

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.valdero.R

class LogCopyHandler(
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(text: String) {
        when (kind) {
            0 -> {
                clipboard.setText(AnnotatedString(text))
                Toast.makeText(context, context.getString(R.string.diag_log_copied), Toast.LENGTH_SHORT).show()
            }
            else -> {
                clipboard.setText(AnnotatedString(text))
                Toast.makeText(context, context.getString(R.string.diag_log_copied), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
