@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package ui.shape

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density

/**
 * Lets a Java class implement [CornerSize], whose method takes the value class [Size]: the shape
 * size is handed on as its packed long.
 */
abstract class CornerSizeAdapter : CornerSize {
    /**
     * Final, so subclasses implement only the Long overload; the packed long carries width and
     * height.
     */
    final override fun toPx(shapeSize: Size, density: Density): Float = toPx(shapeSize.packedValue, density)

    abstract fun toPx(shapeSize: Long, density: Density): Float
}
