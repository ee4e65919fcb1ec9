package app.slider.anim

import app.slider.SliderStep
import app.transition.AnimateToStepBlock
import app.transition.SliderAnimationState
import app.transition.StepTransition
import app.transition.TransitionLocks
import app.transition.animate
import app.transition.tween
import kotlinx.coroutines.CoroutineScope

suspend fun AnimateScrollPosition(
    scope: CoroutineScope,
    animation: SliderAnimationState,
    step: SliderStep,
    transition: StepTransition
) {
    // When the target is not this step, it only animates to the step under the lock, if a
    // transition exists, and skips the tween.
    if (animation.targetState.value != step) {
        val current = animation.transition
        if (current != null) {
            TransitionLocks.runExclusive(animation.lock, AnimateToStepBlock(null, step, null, animation, current))
        }
        return
    }
    // Nanoseconds to milliseconds.
    val durationMillis = (transition.totalDurationNanos.value as Number).toLong() / 1000000
    val fraction = animation.fraction
    val start = fraction.getFloat()
    // The duration scales with the remaining fraction. For example, 300 ms at fraction 0.4 gives a
    // 120 ms tween from 0.4 to 0.
    val spec = tween((fraction.getFloat() * durationMillis).toInt())
    // Each frame goes to kind 0, which launches AnimateOffsetToZero with the current value.
    animate(start, 0.0f, animationSpec = spec, block = SliderContentLambda(scope, animation, step, 0))
}
