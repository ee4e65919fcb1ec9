/*
 * Posts a username and password as JSON to the servers-load endpoint and returns the list that
 * parseServers builds from a 200 reply. A blank username, an empty password, a non-200 status or
 * any exception returns null. The connection is disconnected on every path.
 */
package app.vpn2

import app.traffic.ServerLoad
import app.traffic.ServerLoadParser
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

suspend fun ServersLoadFetch(owner: VpnViewModel, username: String, password: CharArray): List<ServerLoad>? {
    val logger = owner.serversLoadClient.logger
    val passwordString = String(password)
    // The char array is copied into a String, which serves both the emptiness check and the JSON
    // body.
    if (username.isBlank() || passwordString.isEmpty()) return null
    var conn: HttpsURLConnection? = null
    return try {
        val c = URL("${AccountApi.baseUrl}/api/client/servers-load").openConnection() as HttpsURLConnection
        conn = c
        c.requestMethod = "POST"
        // These 4-second connect and read limits are half those of the exit-ip and traffic
        // requests.
        c.connectTimeout = 4_000
        c.readTimeout = 4_000
        c.doOutput = true
        c.useCaches = false
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Accept", "application/json")
        val body = JSONObject()
            .put("username", username)
            .put("password", passwordString)
            .toString()
        c.outputStream.use { out ->
            out.write(body.toByteArray(Charsets.UTF_8))
            out.flush()
        }
        if (c.responseCode != HttpURLConnection.HTTP_OK) {
            // Failures while closing the error stream are ignored, so the warning and null return
            // still happen.
            runCatching { c.errorStream?.close() }
            logger.logWarn("ServersLoadClient", "servers-load HTTP ${c.responseCode}")
            return null
        }
        val raw = BufferedReader(InputStreamReader(c.inputStream, Charsets.UTF_8)).use { it.readText() }
        // Whatever parseServers returns for the raw body, null included, is the function's result.
        owner.serversLoadClient.parseServers(raw)
    } catch (e: Exception) {
        logger.logWarn("ServersLoadClient", "servers-load fetch failed: ${e.message}")
        null
    } finally {
        runCatching { conn?.disconnect() }
    }
}
