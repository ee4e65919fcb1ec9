/*
 * Posts a username and password as JSON to the traffic endpoint and parses a 200 reply into
 * TrafficStats through parseTrafficStats. Unlike the servers-load request, it sends the
 * credentials without any blank check. It waits up to 8 seconds each to connect and to read. A
 * non-200 status is logged with the username, and any exception is logged with its message. Both
 * return null.
 */
package app.vpn2

import app.traffic.TrafficStats
import app.traffic.TrafficStatsParser
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

suspend fun TrafficFetch(owner: VpnViewModel, username: String, password: CharArray): TrafficStats? {
    val logger = owner.trafficApi.logger
    val url = URL("${AccountApi.baseUrl}/api/client/traffic")
    var conn: HttpsURLConnection? = null
    return try {
        val c = url.openConnection() as HttpsURLConnection
        conn = c
        c.requestMethod = "POST"
        c.connectTimeout = 8_000
        c.readTimeout = 8_000
        c.doOutput = true
        c.useCaches = false
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Accept", "application/json")
        val body = JSONObject()
            .put("username", username)
            .put("password", String(password))
            .toString()
        c.outputStream.use { out ->
            out.write(body.toByteArray(Charsets.UTF_8))
            out.flush()
        }
        // The status is read once, so the check and the log message use the same value.
        val code = c.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            runCatching { c.errorStream?.close() }
            logger.logWarn("TrafficApiClient", "traffic fetch HTTP $code for user=$username")
            return null
        }
        val raw = BufferedReader(InputStreamReader(c.inputStream, Charsets.UTF_8)).use { it.readText() }
        owner.trafficApi.parseTrafficStats(raw)
    } catch (e: Exception) {
        logger.logWarn("TrafficApiClient", "traffic fetch failed: ${e.message}")
        null
    } finally {
        // This runs after the early return as well, and runCatching keeps a disconnect failure
        // from replacing the result.
        runCatching { conn?.disconnect() }
    }
}
