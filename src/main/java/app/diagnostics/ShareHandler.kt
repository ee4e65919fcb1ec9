/*
 * Acts on the result of a diagnostics action, chosen by kind. Kind 0 shares a text report, kind 1
 * shares a ZIP file, and any other value shows a toast about notification permission. The input is
 * cast to the type that kind expects, so pairing a kind with the wrong input throws
 * ClassCastException. ShareActionRunner pairs 0 with report text and 1 with the exported file.
 */
package app.diagnostics

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.valdero.R
import java.io.File

class ShareHandler(
    private val context: Context,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(input: Any) {
        when (kind) {
            0 -> {
                val text = input as String
                // A plain-text send with the report as the body; the chooser lets the user pick
                // the target each time.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT,
                        text,
                    )
                    putExtra(Intent.EXTRA_SUBJECT, "ValdeRo logs")
                }
                context.startActivity(
                    Intent.createChooser(intent, context.getString(R.string.share_logs)),
                )
            }
            1 -> {
                val file = input as File
                // The authority must match a FileProvider declared in the manifest, and the file
                // must lie in a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file,
                )
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/zip"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Grants the receiving app read access to this one content URI; without it the
                    // target cannot open the archive.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(
                    Intent.createChooser(intent, context.getString(R.string.share_report)),
                )
            }
            else -> {
                val permission = input as Int
                // Only on Android 13 and later is the code turned into a message: 1 means granted,
                // 2 means denied, and any other value means askable.
                val message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    when (permission) {
                        1 ->
                            context.getString(R.string.diag_notify_title_granted)
                        2 ->
                            context.getString(R.string.diag_notify_title_denied)
                        else -> context.getString(R.string.diag_notify_title_askable)
                    }
                } else {
                    ""
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
