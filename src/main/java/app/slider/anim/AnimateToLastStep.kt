package app.slider.anim

import app.slider.SliderStep
import app.state.FloatState
import app.state.MutableState
import app.transition.SliderAnimationState

suspend fun AnimateToLastStep(
    animation: SliderAnimationState,
    steps: MutableState<List<SliderStep>>,
    progress: FloatState
) {
    // Targets the second-to-last step, so fewer than two steps throws here.
    val previous = steps.value[steps.value.size - 2]
    val offset = progress.getFloat()
    animation.animateTo(offset, previous)
}
