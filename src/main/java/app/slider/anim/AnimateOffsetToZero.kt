/*
 * Applies one frame of a settling animation: a positive offset seeks the transition at that
 * offset, zero snaps onto the step unless already settled, negative does nothing.
 */
package app.slider.anim

import app.slider.SliderStep

suspend fun AnimateOffsetToZero(
    offset: Float,
    animation: SliderAnimationState,
    step: SliderStep
) {
    if (offset > 0.0f) {
        animation.seekTo(offset, animation.currentState)
    }
    if (offset == 0.0f) {
        val transition: Any? = animation // snapTo itself skips while no transition is attached
        if (transition != null) {
            if (animation.targetState != step || animation.currentState != step) {
                animation.snapTo(step)
            }
        }
    }
}
