package app.diagnostics

import app.logging.LogEntry
import app.logging.Logger
import kotlinx.coroutines.flow.StateFlow

/** The diagnostics screen: the log entries and the screen's own inputs. */
data class DiagnosticsUiState(
    val entries: List<LogEntry> = emptyList(),
    val enabled: Boolean = false,
    val logFile: String = "",
)

/** The logger's entries under the name the diagnostics screen uses. */
val Logger.events: StateFlow<List<LogEntry>> get() = logs
