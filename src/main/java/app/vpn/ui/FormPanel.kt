/*
 * Puts a form's fields inside SettingsCard, passing modifier and column content straight through,
 * so form panels match settings cards.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.vpn.components.SettingsCard

/** The card that holds a form's fields. */
@Composable
fun FormPanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    SettingsCard(modifier, content = content)
}
