@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified

/**
 * Offsets as their packed Long form, as the selection magnifier code in this package keeps them.
 */
internal object OffsetFunctions {
    fun isSpecified(packed: Long): Boolean = Offset(packed).isSpecified

    fun packOffset(x: Float, y: Float): Long = Offset(x, y).packedValue

    @JvmStatic
    fun toString(packed: Long): String = Offset(packed).toString()

    @JvmStatic
    fun box(packed: Long): Offset = Offset(packed)
}

internal fun Offset.Companion.getX(packed: Long): Float = Offset(packed).x

internal fun Offset.Companion.getY(packed: Long): Float = Offset(packed).y
