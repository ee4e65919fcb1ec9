/*
 * Holds every argument of a lazyList call so the call can be repeated later. When invoked with a
 * Composer, it rebuilds both changed-flag words and calls lazyList again with the stored modifier,
 * state, padding, arrangement, alignment, fling and content values. The stored flag words come
 * from the original call; the Int passed to invoke does not enter the computation. The Suppress
 * annotation lets the file reach Compose members that Kotlin visibility would otherwise hide.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.lazy

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement.Horizontal as HorizontalArrangement
import androidx.compose.foundation.layout.Arrangement.Vertical as VerticalArrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState as LineWeightLabelValueItem
import androidx.compose.runtime.Composer as ColorProvider
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment.Horizontal as HorizontalAlignment
import androidx.compose.ui.Alignment.Vertical as VerticalAlignment
import androidx.compose.ui.Modifier as CoreListCtor

// Restart block: re-invokes the list layout composable with the captured arguments.
class ComposableLambda2(
    private val modifier: CoreListCtor,
    private val state: LineWeightLabelValueItem,
    private val contentPadding: PaddingValues,
    private val reverseLayout: Boolean,
    private val flingBehavior: FlingBehavior,
    private val userScrollEnabled: Boolean,
    private val beyondBoundsItemCount: Int,
    private val horizontalAlignment: HorizontalAlignment,
    private val verticalArrangement: VerticalArrangement,
    private val verticalAlignment: VerticalAlignment,
    private val horizontalArrangement: HorizontalArrangement,
    private val content: Function1<*, *>,
    private val updatedChildKey: Int,
    private val updatedChildKey2: Int
) : (ColorProvider, Int) -> Unit {
    override fun invoke(composer: ColorProvider, force: Int) {
        // OR-ing 1 sets bit 0, the force bit, so the repeated call recomposes instead of skipping;
        // updateChangedFlags then adjusts the remaining bits for a restart.
        val flags = updateChangedFlags(updatedChildKey or 1)
        // The second flag word goes through updateChangedFlags without the force bit, which only
        // the first word carries.
        val defaultFlags = updateChangedFlags(updatedChildKey2)
        lazyList(modifier, state, contentPadding, reverseLayout, flingBehavior, userScrollEnabled, beyondBoundsItemCount, horizontalAlignment, verticalArrangement, verticalAlignment, horizontalArrangement, content, composer, flags, defaultFlags)
    }
}
