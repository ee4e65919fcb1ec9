/*
 * Gives Java a static Icon entry point. It forwards an image vector, its description, a modifier
 * and a tint to material3 Icon, and the tint defaults to LocalContentColor at the call site.
 */
package app.ui.screens.compat

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** material3 `Icon` (image vector form) under the name `IconComposable.Icon`, callable from Java. */
object IconComposable {
    @JvmStatic
    @JvmName("Icon")
    @Composable
    fun Icon(
        imageVector: ImageVector,
        contentDescription: String?,
        modifier: Modifier = Modifier,
        tint: Color = LocalContentColor.current,
    ) {
        androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)
    }
}
