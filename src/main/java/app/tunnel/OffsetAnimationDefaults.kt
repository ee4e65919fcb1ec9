package app.tunnel

import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.geometry.Offset

/** The offset animation this package's magnifier code runs: an [Offset] animated through an [AnimationVector2D]. */
typealias Animatable = androidx.compose.animation.core.Animatable<Offset, AnimationVector2D>

/** Values the magnifier offset animation uses, as [SelectionDefaults] builds them. */
internal object OffsetAnimationDefaults {
    /** The vector an unspecified offset animates as: NaN in both coordinates. */
    val UNSPECIFIED_VECTOR: AnimationVector2D get() = SelectionDefaults.unspecifiedOffset

    /** Spring used when only the vertical position of the offset changes. */
    val OFFSET_SPRING: SpringSpec<Offset> get() = SelectionDefaults.offsetSpring
}
