/*
 * Adapts Compose popup positioning to subclasses that work on packed Long values.
 * calculatePosition forwards the window and content sizes as their packed values and wraps the
 * Long the subclass returns as an IntOffset. The helpers give the subclass offset checks,
 * rounding, addition and alignment without handling the inline value classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.round
import androidx.compose.ui.window.PopupPositionProvider

/**
 * [PopupPositionProvider] for Java subclasses: sizes and the result are packed Longs, with the
 * offset arithmetic the subclass needs.
 */
abstract class PopupPositionAdapter : PopupPositionProvider {
    abstract fun calculatePackedPosition(anchorBounds: IntRect, windowSize: Long, layoutDirection: LayoutDirection, popupContentSize: Long): Long

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = IntOffset(calculatePackedPosition(anchorBounds, windowSize.packedValue, layoutDirection, popupContentSize.packedValue))

    fun isSpecified(offset: Long): Boolean = Offset(offset).isSpecified

    /**
     * The input is a packed float Offset, but the result is packed as an IntOffset, a different
     * encoding; pass it on to plus, not back to isSpecified.
     */
    fun round(offset: Long): Long = Offset(offset).round().packedValue

    /**
     * Both arguments must be packed IntOffsets, not packed Offsets.
     */
    fun plus(a: Long, b: Long): Long = (IntOffset(a) + IntOffset(b)).packedValue

    fun align(alignment: Alignment, size: Long, space: Long, layoutDirection: LayoutDirection): Long =
        alignment.align(IntSize(size), IntSize(space), layoutDirection).packedValue
}
