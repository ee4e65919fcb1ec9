package app.slider.anim

import app.tunnel.StateCollector
import androidx.navigation.NavBackStackEntry as SliderStep
import androidx.compose.runtime.MutableFloatState as FloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow

// Prepares the last two steps, then follows the progress flow; the last step is popped only when the flow completes.
suspend fun FlowCollectJob(
    flow: Flow<Any?>,
    progress: FloatState,
    steps: MutableState<List<SliderStep>>,
    loading: MutableState<Boolean>,
    navigator: StepNavigator
) {
    progress.floatValue = 0.0f
    // Needs at least two steps: an empty list throws here, and a single step fails on the size - 2
    // index below.
    val current = steps.value.lastOrNull()!!
    navigator.prepareForTransition(current)
    navigator.prepareForTransition(steps.value[steps.value.size - 2])
    try {
        flow.collect(StateCollector(3, loading, progress))
        loading.value = false
        // Runs only when the flow completes normally, after loading is cleared.
        navigator.popBackStack(current, false)
    } catch (_: CancellationException) {
        // On cancellation loading is cleared but the last step is not popped.
        loading.value = false
    }
}
