/*
 * Maps any Context to an empty List<Nothing>.
 */
package app.context

import android.content.Context

internal object ContextHandler : (Context) -> List<Nothing> {
    override fun invoke(context: Context): List<Nothing> = emptyList()
}
