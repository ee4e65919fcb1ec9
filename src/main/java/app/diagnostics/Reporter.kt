package app.diagnostics

import app.logging.LogRedactor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Builds the plain-text diagnostics report (app, device, connection state, log) and saves it in
 * the cache folder `diagnostics/`; the text is redacted before it leaves here.
 */
class Reporter(private val report: DiagnosticsReport) {

    /** Builds and saves the report and returns its text; every call reads the current state. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun save(forceRefresh: Boolean): String {
        // Suspends until the manager's state flow emits once, then uses that value.
        val state = report.manager.state.first()
        // Redaction covers the whole text, including the app, device and state sections, not only
        // the log.
        val text = LogRedactor.redact(
            buildString {
                append(report.buildAppInfo())
                append(report.buildDeviceInfo())
                append(report.buildStateInfo(state))
                appendLine()
                report.logger.logs.value.forEach { appendLine(it.toLogLine()) }
            }
        )
        // The file write runs on the IO dispatcher. Each save overwrites the same file, so only
        // the latest report is kept.
        withContext(Dispatchers.IO) {
            val dir = File(report.context.cacheDir, "diagnostics").apply { mkdirs() }
            File(dir, "diagnostics-report.txt").writeText(text)
        }
        return text
    }
}
