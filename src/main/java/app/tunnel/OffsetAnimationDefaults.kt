@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.text.selection.MagnifierSpringSpec
import androidx.compose.foundation.text.selection.UnspecifiedAnimationVector2D
import androidx.compose.ui.geometry.Offset

/**
 * The selection magnifier's animation constants.
 */
internal object OffsetAnimationDefaults {
    val OFFSET_SPRING: SpringSpec<Offset> get() = MagnifierSpringSpec

    val UNSPECIFIED_VECTOR: AnimationVector2D get() = UnspecifiedAnimationVector2D
}
