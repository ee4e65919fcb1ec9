/*
 * Runs the ZIP export on the IO dispatcher, then passes the produced file to the callback in the
 * caller's context once the export returns.
 */
package app.diagnostics

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportReportCoroutine(
    private val callback: (File) -> Unit,
    private val viewModel: DiagnosticsViewModel,
) {
    suspend operator fun invoke(scope: Any?) {
        val result = withContext(Dispatchers.IO) { ExportDiagnosticsAction(viewModel.report)() }
        callback(result)
    }
}
