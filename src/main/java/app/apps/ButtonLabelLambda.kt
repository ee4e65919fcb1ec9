/*
 * Supplies the label for the button that moves apps between the two tunnels; kind 0 shows the
 * move-to-second-tunnel text and any other kind the move-to-first-tunnel text.
 */
package app.apps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

class ButtonLabelLambda private constructor(val kind: Int) {
    @Composable
    fun RowScope.Label() {
        Text(
            stringResource(
                when (kind) {
                    0 -> R.string.move_to_second_tunnel
                    else -> R.string.move_to_first_tunnel
                },
            ),
        )
    }

    companion object {
        val LABEL_FIRST = ButtonLabelLambda(0)
        val LABEL_SECOND = ButtonLabelLambda(1)
    }
}
