/*
 * Holds the arguments of a LazyColumn call so it can be run again with a Composer. On each invoke
 * it recomputes the flags with the force bit set, wraps the LazyColumn call in a composable lambda
 * and runs that lambda directly against the given composer. The content is stored untyped and only
 * takes its LazyListScope receiver type at the call site.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

// Restart block: re-invokes the list composable with the captured arguments.
class ContentWrapper(
    private val modifier: CoreListCtor,
    private val state: LineWeightLabelValueItem,
    private val contentPadding: PaddingValues,
    private val reverseLayout: Boolean,
    private val verticalArrangement: VerticalArrangement,
    private val horizontalAlignment: HorizontalAlignment,
    private val flingBehavior: FlingBehavior,
    private val userScrollEnabled: Boolean,
    private val content: Function1<*, *>,
    private val updatedChildKey: Int
) : (ColorProvider, Int) -> Unit {
    override fun invoke(composer: ColorProvider, force: Int) {
        // Bit 0 forces recomposition, so the stored flags cannot make the repeated call skip.
        val flags = updateChangedFlags(updatedChildKey or 1)
        // content must really be a LazyListScope.() -> Unit, or the cast fails when the lambda
        // runs.
        val list: @Composable () -> Unit = {
            LazyColumn(modifier, state, contentPadding, reverseLayout, verticalArrangement, horizontalAlignment, flingBehavior, userScrollEnabled, content as LazyListScope.() -> Unit)
        }
        (list as (ColorProvider, Int) -> Unit).invoke(composer, flags)
    }
}
