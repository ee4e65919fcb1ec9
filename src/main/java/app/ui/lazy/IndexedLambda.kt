@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package app.ui.lazy

import androidx.compose.runtime.Composer

/**
 * Content of the list item at [index]: the item block of the interval holding it, called with
 * the item's index inside that interval. [kind] is the caller's lambda kind; there is only one.
 */
internal class IndexedLambda(
    private val index: Int,
    private val kind: Int,
    private val provider: LazyItemProvider
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the low bits equal 2 and the composer may skip, nothing changed, so the previous
        // content is kept.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The index counts across the whole list, and startIndex makes it local. For example, an
        // interval starting at 10 gives index 12 the local position 2.
        val interval = provider.itemsProvider.intervals[index]
        // The item block is a composable lambda, called here with the explicit composer.
        val item = interval.value.item as (Any?, Int, Composer, Int) -> Unit
        // Passing 0 as changed gives the item block no change information, so it compares its
        // arguments itself.
        item.invoke(provider.itemsState, index - interval.startIndex, composer, 0)
    }
}
