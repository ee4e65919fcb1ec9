/*
 * When invoked with a Composer, it re-runs LazyItemProvider.Content for the captured index and key
 * with the force bit set. Content registers an instance of it as the scope of its restart group,
 * so that one item can recompose on its own.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.lazy

import androidx.compose.runtime.Composer as ColorProvider
import androidx.compose.runtime.updateChangedFlags

// Restart block for LazyItemProvider.Content.
internal class ItemContentLambda(
    private val provider: LazyItemProvider,
    private val index: Int,
    private val key: Any?,
    private val updatedChildKey: Int
) : (ColorProvider, Int) -> Unit {
    override fun invoke(composer: ColorProvider, force: Int) {
        val flags = updateChangedFlags(updatedChildKey or 1)
        provider.Content(index, key, composer, flags)
    }
}
