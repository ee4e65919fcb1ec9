@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.slider.anim

import androidx.navigation.NavBackStackEntry as SliderStep

suspend fun AnimateOffsetToZero(
    offset: Float,
    animation: SliderAnimationState,
    step: SliderStep
) {
    // A positive offset animates toward the current state; a negative offset does nothing.
    if (offset > 0.0f) {
        animation.seekTo(offset, animation.currentState)
    }
    if (offset == 0.0f) {
        val transition = animation.transition
        if (transition != null) {
            // At exactly zero, the settle runs under the lock only when target or current still
            // differs from step.
            if (animation.targetState != step || animation.currentState != step) {
                animation.snapTo(step)
            }
        }
    }
}
