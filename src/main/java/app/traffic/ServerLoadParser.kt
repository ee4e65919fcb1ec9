/*
 * Turns a JSON document into ServerLoad values by walking the top-level servers array in order,
 * one entry per element. Missing fields get defaults instead of failing the whole parse.
 */
package app.traffic

import app.logging.Logger
import org.json.JSONObject

class ServerLoadParser(
    val logger: Logger,
) {
    fun parseServers(json: String): List<ServerLoad> {
        // A missing or non-array servers key yields an empty list, but text that is not a JSON
        // object makes the JSONObject constructor throw.
        val arr = JSONObject(json).optJSONArray("servers") ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                // getJSONObject throws if any array element is not an object, which aborts the
                // whole list.
                val server = arr.getJSONObject(i)
                add(
                    ServerLoad(
                        id = server.optString("id"),
                        title = server.optString("title").ifBlank { server.optString("id") },
                        load = server.optInt("load", 0).coerceIn(0, 100),
                        level = server.optString("level", "normal"),
                        rxBps = server.optLong("rx_bps", 0),
                        txBps = server.optLong("tx_bps", 0),
                        cpuPct = server.optDouble("cpu_pct", 0.0),
                        memPct = server.optDouble("mem_pct", 0.0),
                    )
                )
            }
        }
    }
}
