@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import androidx.compose.animation.core.AnimationVector2D as Vector2D
import androidx.compose.ui.geometry.Offset
import app.tunnel.OffsetFunctions
import kotlin.jvm.internal.Lambda
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as PropertyReceiver

/**
 * Function object whose behaviour is chosen by [kind]: kind 0 turns a packed
 * [Offset] into a [Vector2D], kind 1 turns a [Vector2D] back into an [Offset],
 * and any other kind is an empty block over a [PropertyReceiver].
 */
class SessionMapper(arity: Int, private val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {
    /**
     * Kinds other than 0 and 1 all fall through to the empty block.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // offset -> vector; an unspecified offset maps to the unspecified vector
                val uid = (p1 as Offset).packedValue
                // An unspecified offset has no usable coordinates, so it is mapped to the shared
                // unspecified vector instead of reading its components.
                if (OffsetFunctions.isSpecified(uid)) Vector2D(Offset.getX(uid), Offset.getY(uid)) else OffsetAnimationDefaults.UNSPECIFIED_VECTOR
            }
            1 -> {
                // vector -> offset
                val pair = p1 as Vector2D
                // The two components are packed into one value, so the round trip through kind 0
                // gives back an equal offset for specified input.
                val uid = OffsetFunctions.packOffset(pair.v1, pair.v2)
                Offset(uid)
            }
            else -> {
                // The cast throws for any argument that is not a PropertyReceiver, so this block
                // still rejects a wrong type.
                val cause = p1 as PropertyReceiver
                Unit
            }
        }
    }

    companion object {
        /** Maps a packed offset to a two-component vector. */
        @JvmField
        val SESSION_TO_PAIR = SessionMapper(1, 0)
        /** Maps a two-component vector to a packed offset. */
        @JvmField
        val PAIR_TO_SESSION = SessionMapper(1, 1)
        /** Empty block that only checks its argument's type. */
        @JvmField
        val NOOP_HANDLER = SessionMapper(1, 2)
    }
}
