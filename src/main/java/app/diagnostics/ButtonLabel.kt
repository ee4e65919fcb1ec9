/*
 * Turns each diagnostics button label into its on-screen text. The Content extension picks one
 * string resource for each enum value and shows it in a Text, so a caller only has to pass a
 * label.
 */
package app.diagnostics

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valdero.R

// FILLED labels the filled Button, the others label OutlinedButtons.
enum class ButtonLabel { FILLED, OUTLINED, OUTLINED_SECOND, OUTLINED_THIRD, OUTLINED_FOURTH }

@Composable
fun ButtonLabel.Content() {
    // The when covers every enum value, so adding a label fails to compile until it is given a
    // string here.
    when (this@Content) {
        ButtonLabel.FILLED -> Text(stringResource(R.string.diag_save))
        ButtonLabel.OUTLINED -> Text(stringResource(R.string.diag_copy))
        ButtonLabel.OUTLINED_SECOND -> Text(stringResource(R.string.share_logs))
        ButtonLabel.OUTLINED_THIRD -> Text(stringResource(R.string.share_report))
        ButtonLabel.OUTLINED_FOURTH -> Text(stringResource(R.string.export_report))
    }
}
