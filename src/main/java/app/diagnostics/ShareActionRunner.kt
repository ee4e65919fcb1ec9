/*
 * Chooses which share flow a button starts. Kind 0 collects the text report without a forced
 * refresh and shares it as text; any other kind exports the ZIP and shares the file. Both flows
 * run in the model's viewModelScope.
 */
package app.diagnostics

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ShareActionRunner(
    private val viewModel: DiagnosticsViewModel,
    private val context: Context,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> viewModel.collectReport(ShareHandler(context, 0), forceRefresh = false)
            else -> {
                val handler = ShareHandler(context, 1)
                viewModel.viewModelScope.launch {
                    ExportReportCoroutine(handler, viewModel)(this)
                }
            }
        }
    }
}
