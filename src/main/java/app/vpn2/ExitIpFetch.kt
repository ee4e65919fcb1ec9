/*
 * Asks the account API over HTTPS GET for the exit IP of a named group and returns it. A blank
 * group, a non-200 reply, any exception or an empty answer gives null.
 */
package app.vpn2

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

suspend fun ExitIpFetch(owner: VpnViewModel, group: String?): String? {
    val logger = owner.publicIpClient.logger
    // A null or blank group returns before any connection is opened.
    if (group == null || group.isBlank()) return null
    var conn: HttpsURLConnection? = null
    return try {
        val encoded = URLEncoder.encode(group, "UTF-8")
        val c = URL("${AccountApi.baseUrl}/api/client/exit-ip?group=$encoded").openConnection() as HttpsURLConnection
        conn = c
        c.requestMethod = "GET"
        c.connectTimeout = 8_000
        c.readTimeout = 8_000
        c.useCaches = false
        c.setRequestProperty("Accept", "application/json")
        // The early return still runs the finally block, so the connection is disconnected.
        if (c.responseCode != HttpURLConnection.HTTP_OK) {
            logger.logWarn("PublicIpClient", "exit-ip HTTP ${c.responseCode}")
            return null
        }
        val raw = BufferedReader(InputStreamReader(c.inputStream, Charsets.UTF_8)).use { it.readText() }
        val json = JSONObject(raw)
        val ip = json.optString("ip")
        // optString yields "" when the key is missing. That case and the literal text "null" both
        // map to null.
        ip.takeIf { it.isNotBlank() && it != "null" }
    } catch (e: Exception) {
        logger.logWarn("PublicIpClient", "exit-ip fetch failed: ${e.message}")
        null
    } finally {
        runCatching { conn?.disconnect() }
    }
}
