/*
 * Holds the diagnostics screen state and starts report collection. The visible state merges the
 * logger's event list with a screen-owned flow, so any copy written to that flow is sent again
 * with the latest entries. collectReport runs the reporter's save in viewModelScope and hands the
 * text to a callback. The other classes in this package reach report and reporter through this
 * model.
 */
package app.diagnostics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DiagnosticsViewModel(
    val logger: Logger,
    val report: DiagnosticsReport,
    val reporter: Reporter,
) : ViewModel() {
    val refreshTrigger = MutableStateFlow(DiagnosticsUiState())
    /**
     * Collection of logger.events keeps running for 5 seconds after the last subscriber leaves, so
     * a brief configuration change does not restart it. Until the first combined value arrives,
     * the default state is shown.
     */
    val state: StateFlow<DiagnosticsUiState> =
        combine(logger.events, refreshTrigger) { entries, current -> current.copy(entries = entries) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DiagnosticsUiState())

    /** The screen's own part of the state (the entries always come from the logger). */
    val mutableState: MutableStateFlow<DiagnosticsUiState> get() = refreshTrigger

    /** Empties the log; the list follows through [Logger.logs]. */
    fun clear() {
        logger.clear()
    }

    /**
     * The coroutine belongs to viewModelScope, so it is cancelled when the model is cleared, and
     * the callback then never runs. Otherwise the callback runs in that coroutine on the scope's
     * main dispatcher.
     */
    fun collectReport(callback: (String) -> Unit, forceRefresh: Boolean) {
        viewModelScope.launch {
            ReportSaveCoroutine(callback, this@DiagnosticsViewModel, forceRefresh)(this)
        }
    }
}
