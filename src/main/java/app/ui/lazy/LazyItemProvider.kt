/*
 * Supplies per-index content, keys and types for a lazy list built from interval content. Content
 * runs one item inside a restart group and skips it when the index, key and provider are all
 * unchanged. Otherwise it wraps the item in pinnableItem together with the list state's pinned
 * items, and it registers an ItemContentLambda so the item can recompose alone. A key comes from
 * the key index map first, then from the interval's key factory, and finally from DefaultKey.
 * Equality depends only on the interval content.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.lazy

import androidx.compose.foundation.lazy.LazyItemScopeImpl as ItemScope
import androidx.compose.foundation.lazy.LazyListInterval as ListInterval
import androidx.compose.foundation.lazy.LazyListIntervalContent as IntervalContent
import androidx.compose.foundation.lazy.LazyListState as LineWeightLabelValueItem
import androidx.compose.foundation.lazy.layout.DefaultLazyKey as DefaultKey
import androidx.compose.foundation.lazy.layout.LazyLayoutKeyIndexMap as LayerState
import androidx.compose.foundation.lazy.layout.LazyLayoutKeyIndexMap as RangeKeyMap
import androidx.compose.runtime.Composer as ColorProvider

internal class LazyItemProvider(
    val itemsSource: LineWeightLabelValueItem,
    val itemsProvider: IntervalContent,
    val itemsState: ItemScope,
    lazyState: RangeKeyMap
) {
    val lazyState: LayerState = lazyState

    fun Content(index: Int, key: Any?, composer: ColorProvider, changed: Int) {
        composer.startRestartGroup(-462424778)
        // Mask 6 holds the index slot; if the caller left it unset, the index is compared and
        // recorded as 4 when changed or 2 when the same.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(index)) 4 else 2) or changed
        } else {
            changed
        }
        // Mask 0x30 does the same for the key, with 32 or 16, using instance comparison.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changedInstance(key)) 32 else 16
        }
        // Mask 0x180 covers this provider, with 256 or 128.
        if ((changed and 0x180) == 0) {
            dirty = dirty or if (composer.changed(this)) 256 else 128
        }
        // 0x93 keeps the force bit and each slot's same bit; when nothing changed, dirty holds
        // 2|16|128 = 146 with no force, so the group is skipped.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            pinnableItem(
                key,
                index,
                itemsSource.pinnedItems,
                composableLambda(-824725566, IndexedLambda(index, 8, this), composer),
                composer,
                (dirty shr 3 and 0xe) or 0xc00 or (dirty shl 3 and 0x70)
            )
        }
        // The restart lambda captures the original changed value; the ?. skips registration when
        // endRestartGroup returns no scope.
        composer.endRestartGroup()?.updateScope(ItemContentLambda(this, index, key, changed))
    }

    /**
     * intervalAt finds the interval that holds index; subtracting its start gives the local
     * position, e.g. index 7 in an interval starting at 5 asks type(2).
     */
    fun getItemType(index: Int): Any? {
        val interval = itemsProvider.intervals.intervalAt(index)
        val localIndex = index - interval.startIndex
        return (interval.value as ListInterval).type.invoke(localIndex)
    }

    val itemCount: Int
         get() = itemsProvider.intervals.size

    /**
     * Lookup order is the key map, then the interval's key factory with the local index, then
     * DefaultKey(index); a factory that returns null also falls through.
     */
    fun getItemKey(index: Int): Any {
        val key = lazyState.getKey(index)
        if (key != null)
        return key
        val interval = itemsProvider.intervals.intervalAt(index)
        val localIndex = index - interval.startIndex
        val keyFactory = (interval.value as ListInterval).key
        if (keyFactory != null) {
            val customKey = keyFactory.invoke(localIndex)
            if (customKey != null) {
                return customKey
            }
        }
        return DefaultKey(index)
    }

    /**
     * Providers built from equal interval content compare equal whatever their other fields, and
     * hashCode agrees with that.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LazyItemProvider) return false
        return itemsProvider == other.itemsProvider
    }

    override fun hashCode(): Int {
        return itemsProvider.hashCode()
    }
}
