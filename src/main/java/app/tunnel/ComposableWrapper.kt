/*
 * Restart block for a composable: when the Compose runtime calls it with a Composer and an
 * integer, it re-runs one of the composeContent functions, chosen by kind, with the stored
 * modifier and content. CommonComposables is also imported as ContainerComposables, so kinds 0 and
 * 1 reach the same object, and any other kind goes to LayoutComposables.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import app.tunnel.CommonComposables
import androidx.compose.runtime.internal.ComposableLambda
import app.tunnel.CommonComposables as ContainerComposables
import kotlin.jvm.internal.Lambda
import app.tunnel.LayoutComposables
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Restart block for a composable: re-invokes the content function selected by
 * [kind] with [modifier], [content] and the updated change flags.
 */
class ComposableWrapper(
    private val modifier: Modifier,
    private val content: (Any?, Any?) -> Any?,
    private val changed: Int,
    private val kind: Int
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        (p2 as Number).toInt()
        when (kind) {
            0 -> {
                // Bit 0 is ORed into the stored changed flags and the result goes through
                // updateChangedFlags before it reaches the content function; the other two
                // branches repeat this step.
                val flags = updateChangedFlags(changed or 1)
                CommonComposables.composeContent(modifier, content as ComposableLambda, composer, flags)
            }
            1 -> {
                val flags = updateChangedFlags(changed or 1)
                ContainerComposables.composeContent(modifier, content as ComposableLambda, composer, flags)
            }
            else -> {
                val flags = updateChangedFlags(changed or 1)
                LayoutComposables.composeContent(modifier, content, composer, flags)
            }
        }
        return Unit
    }
}
