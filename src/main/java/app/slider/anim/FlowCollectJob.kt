package app.slider.anim

import app.tunnel.StateCollector
import app.slider.SliderStep
import app.state.FloatState
import app.state.MutableState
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
    progress.setFloat(0.0f)
    // Needs at least two steps: an empty list throws here, and a single step fails on the size - 2
    // index below.
    val current = steps.value.lastOrNull()!!
    navigator.prepareTransition(current)
    navigator.prepareTransition(steps.value[steps.value.size - 2])
    try {
        flow.collect(StateCollector(3, loading, progress))
        loading.value = false
        // Runs only when the flow completes normally, after loading is cleared.
        navigator.pop(current, false)
    } catch (_: CancellationException) {
        // On cancellation loading is cleared but the last step is not popped.
        loading.value = false
    }
}
