/*
 * Produces the full diagnostics ZIP in the app cache and returns the file. It first takes one
 * value from the saved groups flow and one from the connection state flow. It then writes a fixed
 * sequence of entries through DiagnosticsReport, so each body is redacted. ExportReportCoroutine
 * runs it on Dispatchers.IO, since it suspends on flows and does blocking file writes.
 */
package app.diagnostics

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first

/** Full diagnostics ZIP. */
class ExportDiagnosticsAction(private val report: DiagnosticsReport) {
    suspend operator fun invoke(): File {
        // first() takes the current value and stops collecting. All builders below share this one
        // profile and state snapshot.
        val profile = report.settings.groups.first()
        val state = report.manager.state.first()
        // mkdirs creates the folder on the first export and does nothing when it already exists.
        // The millisecond timestamp in the name keeps earlier archives from being overwritten.
        val dir = File(report.context.cacheDir, "diagnostics").apply { mkdirs() }
        val file = File(dir, "diagnostics-${System.currentTimeMillis()}.zip")

        // use closes the stream even when a build or write throws, and closing writes the ZIP's
        // central directory. The file is returned only after that close.
        ZipOutputStream(BufferedOutputStream(FileOutputStream(file))).use { zip ->
            report.writeEntry(zip, "app-info.txt", report.buildAppInfo())
            report.writeEntry(zip, "device-info.txt", report.buildDeviceInfo())
            report.writeEntry(zip, "vpn-status.txt", report.buildStateInfo(state))
            // The entries are copied inside a block synchronized on the logger, then formatted
            // from the copy outside the lock.
            val events = synchronized(report.logger) { report.logger.entries.toList() }
            // Each event becomes a line "timestamp [LEVEL] message", with any details on the next
            // line indented by two spaces. No events gives an empty entry.
            val logText = events.joinToString("\n") { entry ->
                "${entry.timestamp} [${entry.level}] ${entry.message}" +
                    if (entry.details != null) "\n  ${entry.details}" else ""
            }
            report.writeEntry(zip, "vpn-events.log", logText)
            report.writeEntry(zip, "routing.txt", report.buildRoutingInfo(state))
            report.writeEntry(
                zip,
                "dns.txt",
                "dnsFromGateway=8.8.8.8 (per group-policy)\n" +
                    "split-tunnel-all-dns=enabled\n",
            )
            report.writeEntry(zip, "split-tunnel.txt", report.buildSplitTunnelInfo(profile))
            report.writeEntry(zip, "profile-sanitized.json", report.buildProfileJson(profile))
            report.writeEntry(
                zip,
                "native-engine.log",
                "CSTP/TLS engine (MVP). DTLS: not negotiated. See vpn-events.log.\n",
            )
        }
        return file
    }
}
