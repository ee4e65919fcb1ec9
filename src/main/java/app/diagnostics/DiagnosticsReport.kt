/*
 * Builds the text and JSON parts of a support diagnostics bundle and writes them as ZIP entries.
 * Each build function returns a plain key=value string. The values come from fixed app text, Build
 * fields, a given connection state, the connection manager's certificate fields or the saved
 * settings. writeEntry passes every body through LogRedactor before it reaches the archive. The
 * class keeps no mutable state, so a caller such as ExportDiagnosticsAction takes one snapshot of
 * state and settings and hands it to several builders so the entries agree.
 */
package app.diagnostics

import android.content.Context
import android.os.Build
import app.logging.LogRedactor
import app.settings.AppSettings
import app.settings.GroupRepository
import app.vpn.manager.ConnectionManager
import app.logging.Logger
import com.valdero.vpn.api.VpnConnectionState
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject

/** Exports redacted diagnostics bundle for support. */
class DiagnosticsReport(
    val context: Context,
    val logger: Logger,
    val settings: GroupRepository,
    val manager: ConnectionManager,
) {
    /**
     * Opens an entry, writes the redacted body as UTF-8 and closes the entry. A ZipOutputStream
     * writes data only into the entry currently open, so these three calls must stay in this
     * order.
     */
    internal fun writeEntry(zip: ZipOutputStream, name: String, body: String) {
        zip.putNextEntry(ZipEntry(name))
        zip.write(LogRedactor.redact(body).toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }

    /**
     * exportedAt is read on each call, so every build gets the current time; the other lines are
     * fixed text.
     */
    internal fun buildAppInfo(): String = buildString {
        appendLine("app=com.valdero")
        appendLine("version=1.0.54 (55)")
        appendLine("buildType=release")
        appendLine("engine=AnyConnect-compatible CSTP/TLS")
        appendLine("exportedAt=${Instant.now()}")
    }

    internal fun buildDeviceInfo(): String = buildString {
        appendLine("manufacturer=${Build.MANUFACTURER}")
        appendLine("model=${Build.MODEL}")
        appendLine("androidRelease=${Build.VERSION.RELEASE}")
        appendLine("sdkInt=${Build.VERSION.SDK_INT}")
        // SUPPORTED_ABIS is joined in its array order, so two ABIs become one comma-separated
        // value on a single line.
        appendLine("abi=${Build.SUPPORTED_ABIS.joinToString(",")}")
    }

    /**
     * Only a Connected state adds its four session fields. Any other state gives just its class
     * name plus the two certificate lines, which are read from the manager whatever the state.
     */
    internal fun buildStateInfo(state: VpnConnectionState): String = buildString {
        appendLine("state=${state::class.simpleName}")
        when (state) {
            is VpnConnectionState.Connected -> {
                appendLine("connectedAt=${state.connectedAt}")
                appendLine("assignedAddress=${state.assignedAddress}")
                appendLine("splitMode=${state.splitTunnelMode}")
                appendLine("appsThroughVpn=${state.appsThroughVpn}")
            }
            else -> Unit
        }
        appendLine("certSubject=${manager.certSubject}")
        appendLine("certSha256=${manager.certSha256}")
    }

    /**
     * The assigned address is written only while Connected; otherwise the entry holds just the two
     * fixed lines.
     */
    internal fun buildRoutingInfo(state: VpnConnectionState): String = buildString {
        appendLine("# Маршруты активной сессии")
        if (state is VpnConnectionState.Connected) {
            appendLine("assigned=${state.assignedAddress}")
        }
        appendLine("(Полные маршруты см. vpn-events.log при уровне DEBUG.)")
    }

    /**
     * Packages are sorted so the listing does not depend on set order. With no selection this
     * gives selectedCount=0 and no pkg lines.
     */
    internal fun buildSplitTunnelInfo(settings: AppSettings): String = buildString {
        appendLine("mode=${settings.splitTunnel.mode}")
        appendLine("selectedCount=${settings.splitTunnel.selectedPackages.size}")
        settings.splitTunnel.selectedPackages.sorted().forEach { pkg -> appendLine("pkg=$pkg") }
    }

    /**
     * Values are JSON-escaped when interpolated; unescaped, a quote or backslash in server,
     * tunnelGroup or login yields invalid JSON.
     */
    internal fun buildProfileJson(settings: AppSettings): String {
        // The password is never read from settings, and port is written unquoted as a JSON number.
        // jsonText strips the quotes that JSONObject.quote adds: a login a"b is quoted as "a\"b"
        // and trimmed to a\"b.
        return """
        {
          "profile": "Корпоративный профиль",
          "server": "${jsonText(settings.server)}",
          "port": ${settings.port},
          "tunnelGroup": "${jsonText(settings.tunnelGroup)}",
          "login": "${jsonText(settings.login)}",
          "password": "********",
          "splitMode": "${settings.splitTunnel.mode}"
        }
    """.trimIndent()
    }

    /** A value escaped for a JSON string: JSONObject.quote without its surrounding quotes. */
    private fun jsonText(value: String): String = JSONObject.quote(value).let { it.substring(1, it.length - 1) }
}
