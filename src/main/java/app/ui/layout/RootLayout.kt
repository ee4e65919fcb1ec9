/*
 * Wraps content in a box that fills the window and paints the theme's background colour; a null
 * modifier falls back to the plain Modifier.
 */
package app.ui.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Fills the window with the theme's background under the shell. */
@Composable
fun RootLayout(modifier: Modifier?, content: @Composable () -> Unit) {
    Box((modifier ?: Modifier).fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        content()
    }
}
