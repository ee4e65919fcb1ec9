/*
 * Lets callers that hold a Composer and change flags invoke lazy list composables directly. Each
 * wrapper builds a composable lambda around the library call, casts it to its compiled form (a
 * function of the composer and the flags) and invokes it. The other helpers unpack Long
 * constraints, look up intervals and expose a lazy layout's measure scope.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.lazy

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyList
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.layout.IntervalList
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnableItem
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnedItemList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

/*
 * The lazy list calls this package makes with an explicit composer, as the compiled library
 * does: each composable is wrapped in a composable lambda that is invoked with the caller's
 * composer and change flags.
 */

internal fun pinnableItem(
    key: Any?,
    index: Int,
    pinnedItemList: LazyLayoutPinnedItemList,
    content: ComposableLambda,
    composer: Composer,
    changed: Int
) {
    // The cast relies on a composable lambda compiling to a function of the Composer and an Int of
    // change flags; the caller's flags are passed straight through.
    val item: @Composable () -> Unit = {
        LazyLayoutPinnableItem(key, index, pinnedItemList, content as @Composable () -> Unit)
    }
    (item as (Composer, Int) -> Unit).invoke(composer, changed)
}

/**
 * The third argument is the library's tracked flag; key must stay the same at a given call site
 * across compositions for the lambda to be reused.
 */
internal fun composableLambda(key: Int, block: Any, composer: Composer): ComposableLambda =
    androidx.compose.runtime.internal.composableLambda(composer, key, true, block)

/**
 * The default mask is not read, so every parameter must be given explicitly; content is cast
 * unchecked to a LazyListScope receiver function.
 */
internal fun lazyList(
    modifier: Modifier,
    state: LazyListState,
    contentPadding: PaddingValues,
    reverseLayout: Boolean,
    flingBehavior: FlingBehavior,
    userScrollEnabled: Boolean,
    beyondBoundsItemCount: Int,
    horizontalAlignment: Alignment.Horizontal,
    verticalArrangement: Arrangement.Vertical,
    verticalAlignment: Alignment.Vertical,
    horizontalArrangement: Arrangement.Horizontal,
    content: Function1<*, *>,
    composer: Composer,
    changed: Int,
    @Suppress("UNUSED_PARAMETER") default: Int
) {
    // This copy only lays lists out vertically.
    val list: @Composable () -> Unit = {
        LazyList(
            modifier, state, contentPadding, reverseLayout, true, flingBehavior, userScrollEnabled,
            beyondBoundsItemCount, horizontalAlignment, verticalArrangement, verticalAlignment,
            horizontalArrangement, content as LazyListScope.() -> Unit
        )
    }
    (list as (Composer, Int) -> Unit).invoke(composer, changed)
}

/**
 * index is an item index across the whole list, not an interval number; the lookup returns the
 * interval that contains that item.
 */
internal fun <T> IntervalList<T>.intervalAt(index: Int): IntervalList.Interval<T> = this[index]

internal val LazyLayoutMeasureScope.measureScope: MeasureScope get() = this

/**
 * Example: with a width range of 100 to 300, 50 becomes 100 and 400 becomes 300; constrainHeight
 * clamps heights the same way.
 */
internal fun constrainWidth(constraints: Long, width: Int): Int = Constraints(constraints).constrainWidth(width)

internal fun constrainHeight(constraints: Long, height: Int): Int = Constraints(constraints).constrainHeight(height)
