/*
 * Value record of one server's load, level, throughput and CPU/memory percentages.
 */
package app.traffic

data class ServerLoad(
    val id: String,
    val title: String,
    val load: Int,
    val level: String,
    val rxBps: Long,
    val txBps: Long,
    val cpuPct: Double,
    val memPct: Double,
)
