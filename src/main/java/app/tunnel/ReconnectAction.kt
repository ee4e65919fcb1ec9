@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import app.tunnel.Animatable
import androidx.compose.ui.geometry.Offset

/**
 * Suspending step that animates [label] to the packed offset [session]
 * with [OffsetAnimationDefaults.OFFSET_SPRING].
 */
class ReconnectAction(
    private val label: Animatable,
    private val session: Long,
) {
    /**
     * Suspends until the animation ends or the calling coroutine is cancelled.
     */
    suspend fun run() { label.animateTo(Offset(session), OffsetAnimationDefaults.OFFSET_SPRING) }
}
