/*
 * Bundles parsed traffic data; fetchedAt defaults to the creation time in epoch milliseconds.
 */
package app.traffic

data class TrafficStats(
    val today: DayTraffic,
    val monthly: List<AuthResponse>,
    val hasData: Boolean,
    val generatedAt: String?,
    val fetchedAt: Long = System.currentTimeMillis(),
)
