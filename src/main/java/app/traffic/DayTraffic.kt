/*
 * Value record: one day's download and upload megabytes and session count.
 */
package app.traffic

data class DayTraffic(
    val date: String,
    val downloadMb: Double,
    val uploadMb: Double,
    val sessions: Int,
)
