package app.tunnel

import kotlin.jvm.internal.Lambda
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

/**
 * Function over [items] whose behaviour is chosen by [kind]: placing every item
 * in the given placement scope, invoking every item with the argument, or
 * looking up the item at the given index.
 */
class ListItemsAction(private val kind: Int, private val items: kotlin.collections.List<Any?>) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            // Every placeable goes at (0, 0), so all items overlap at the scope origin.
            0 -> { val q = o as PlacementScope; var i = 0; val n = items.size; while (i < n) { with(q) { (items[i] as Placeable).place(0, 0) }; i++ } }
            1 -> { val q = o as PlacementScope; var i = 0; val n = items.size; while (i < n) { with(q) { (items[i] as Placeable).placeRelative(0, 0) }; i++ } }
            2 -> {
                val q = o as PlacementScope
                // With an empty list idx is -1 and nothing is placed; otherwise every item up to
                // the last index is placed relative.
                val idx = items.indices.lastOrNull() ?: -1
                if (idx >= 0) { var i = 0; while (true) { with(q) { (items[i] as Placeable).placeRelative(0, 0) }; if (i == idx) break else i++ } }
            }
            3 -> {
                // Each item must be a one-argument function; every one receives the same argument,
                // in list order.
                var i = 0; val n = items.size; while (i < n) { (items[i] as (Any?) -> Any?).invoke(o); i++ }
            }
            4 -> { val q = o as PlacementScope; var i = 0; val n = items.size; while (i < n) { with(q) { (items[i] as Placeable).place(0, 0) }; i++ } }
            // The index lookup returns nothing but throws if the index is out of range.
            5 -> { items[(o as Number).toInt()]; return null }
            // Same as kind 0, but each item is placed with its own layer.
            6 -> { val q = o as PlacementScope; var i = 0; val n = items.size; while (i < n) { with(q) { (items[i] as Placeable).placeWithLayer(0, 0) }; i++ } }
            else -> { items[(o as Number).toInt()]; return null }
        }
        return Unit
    }
}
