package app.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Область корутин, которую можно закрыть как [AutoCloseable].
 */
class CoroutineScopeHolder(
    override val coroutineContext: CoroutineContext
) : AutoCloseable, CoroutineScope {

/**
 * Отменяет контекст этой области.
 */
override fun close() {
// Cancelling the context cancels the Job in it, so every coroutine launched in this scope stops
// when the holder is closed.
coroutineContext.cancel()
}
}
