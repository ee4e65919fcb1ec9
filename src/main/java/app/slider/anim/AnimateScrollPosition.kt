/*
 * Settles the slider onto a step: if the animation targets another step it animates there,
 * otherwise it tweens the current fraction down to zero and hands each frame to
 * AnimateOffsetToZero.
 */
package app.slider.anim

import app.slider.SliderStep
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun AnimateScrollPosition(
    scope: CoroutineScope,
    animation: SliderAnimationState,
    step: SliderStep,
    transition: StepTransition
) {
    if (animation.targetState != step) {
        val current = transition
        if (current != null) {
            animation.animateTo(step)
        }
        return
    }
    val durationMillis = transition.totalDurationNanos / 1000000
    val fraction = animation.fraction
    val start = fraction
    // The tween takes the remaining share of the full duration, e.g. a fraction of 0.4 with a 500
    // ms transition gives 200 ms.
    val spec = tween<Float>((fraction * durationMillis).toInt())
    animate(start, 0.0f, animationSpec = spec) { value, _ -> scope.launch { AnimateOffsetToZero(value, animation, step) } }
}
