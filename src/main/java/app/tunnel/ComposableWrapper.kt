@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import androidx.compose.ui.window.DialogLayout
import androidx.compose.runtime.Composable
import androidx.compose.foundation.text.selection.SelectionContainer
import kotlin.jvm.internal.Lambda
import androidx.compose.foundation.text.selection.SimpleLayout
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
                // Setting bit 0 marks the call as forced, so the content is recomposed when this
                // restart block runs.
                val flags = updateChangedFlags(changed or 1)
                val block: @Composable () -> Unit = { DialogLayout(modifier, content as @Composable () -> Unit) }
                (block as (Composer, Int) -> Unit).invoke(composer, flags)
            }
            1 -> {
                val flags = updateChangedFlags(changed or 1)
                val block: @Composable () -> Unit = { SelectionContainer(modifier, content as @Composable () -> Unit) }
                (block as (Composer, Int) -> Unit).invoke(composer, flags)
            }
            else -> {
                val flags = updateChangedFlags(changed or 1)
                // Only this branch passes the content without casting it to ComposableLambda.
                val block: @Composable () -> Unit = { SimpleLayout(modifier, content as @Composable () -> Unit) }
                (block as (Composer, Int) -> Unit).invoke(composer, flags)
            }
        }
        // Returns Unit whichever composable the kind selects.
        return Unit
    }
}
