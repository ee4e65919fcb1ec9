/*
 * Asks the model's reporter to save, passing forceRefresh through, then hands the returned string
 * to the callback.
 */
package app.diagnostics

import kotlinx.coroutines.CoroutineScope

class ReportSaveCoroutine(
    private val callback: (String) -> Unit,
    private val viewModel: DiagnosticsViewModel,
    private val forceRefresh: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val result = viewModel.reporter.save(forceRefresh)
        callback(result)
    }
}
