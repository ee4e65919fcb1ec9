/*
 * Given two offsets and a placement block, it computes a width and a height from the stored Long
 * and offset indices, then returns the result of calling layout on the captured measure scope with
 * no alignment lines.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
package app.ui.lazy

import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope as ContentInfo
import androidx.compose.ui.layout.Placeable

class LazyGridLambda(
    private val state: ContentInfo,
    private val column: Long,
    private val firstColumn: Int,
    private val lastColumn: Int
) : (Int, Int, Function1<*, *>) -> Any? {
    override fun invoke(index: Int, column: Int, placement: Function1<*, *>): Any? {
        // this.column is the stored Long, because the parameter column shadows it; the width uses
        // firstColumn plus index.
        val width = constrainWidth(this.column, this.firstColumn + index)
        val height = constrainHeight(this.column, this.lastColumn + column)
        // placement must be a Placeable.PlacementScope receiver lambda, or the cast throws.
        return state.measureScope.layout(width, height, emptyMap(), placement as Placeable.PlacementScope.() -> Unit)
    }
}
