/*
 * Seeks the animation toward the second-to-last step at the current progress value, so the step
 * list needs at least two entries.
 */
package app.slider.anim

import app.slider.SliderStep
import androidx.compose.runtime.MutableFloatState as FloatState
import androidx.compose.runtime.MutableState

suspend fun AnimateToLastStep(
    animation: SliderAnimationState,
    steps: MutableState<List<SliderStep>>,
    progress: FloatState
) {
    val previous = steps.value[steps.value.size - 2]
    animation.seekTo(progress.floatValue, previous)
}
