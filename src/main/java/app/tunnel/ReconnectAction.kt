package app.tunnel

import animation.Animatable
import geometry.Offset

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
    suspend fun run() { Animatable.animateTo(label, Offset(session), OffsetAnimationDefaults.OFFSET_SPRING) }
}
