package app.slider.anim

import app.slider.SliderStep
import app.transition.SettleToStepBlock
import app.transition.SliderAnimationState
import app.transition.TransitionLocks

suspend fun AnimateOffsetToZero(
    offset: Float,
    animation: SliderAnimationState,
    step: SliderStep
) {
    // A positive offset animates toward the current state; a negative offset does nothing.
    if (offset > 0.0f) {
        animation.animateTo(offset, animation.currentState.value)
    }
    if (offset == 0.0f) {
        val transition = animation.transition
        if (transition != null) {
            // At exactly zero, the settle runs under the lock only when target or current still
            // differs from step.
            if (animation.targetState.value != step || animation.currentState.value != step) {
                TransitionLocks.runExclusive(animation.lock, SettleToStepBlock(animation, step, transition, null))
            }
        }
    }
}
