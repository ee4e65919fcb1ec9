/*
 * Parses a traffic statistics JSON document into a single TrafficStats. The today object becomes a
 * DayTraffic, each element of the monthly array becomes an AuthResponse, and the has_data and
 * generated_at fields complete the result. Absent sections fall back to empty text, zeros or an
 * empty list, and fetchedAt is left at its default.
 */
package app.traffic

import app.logging.Logger
import org.json.JSONObject

class TrafficStatsParser(
    val logger: Logger,
) {
    fun parseTrafficStats(json: String): TrafficStats {
        val root = JSONObject(json)
        val todayObj = root.optJSONObject("today")
        // With no today object, the date is "" and all counts are zero.
        val today = DayTraffic(
            date = todayObj?.optString("date") ?: "",
            downloadMb = todayObj?.optDouble("download_mb", 0.0) ?: 0.0,
            uploadMb = todayObj?.optDouble("upload_mb", 0.0) ?: 0.0,
            sessions = todayObj?.optInt("sessions", 0) ?: 0,
        )

        val monthlyArr = root.optJSONArray("monthly")
        val monthly = buildList {
            if (monthlyArr != null) {
                for (i in 0 until monthlyArr.length()) {
                    // Throws if a monthly element is not an object; a missing year or month reads
                    // as 0.
                    val item = monthlyArr.getJSONObject(i)
                    add(
                        AuthResponse(
                            year = item.optInt("year"),
                            month = item.optInt("month"),
                            downloadMb = item.optDouble("download_mb", 0.0),
                            uploadMb = item.optDouble("upload_mb", 0.0),
                        )
                    )
                }
            }
        }

        // If has_data is absent, it follows whether any monthly entries were parsed, e.g. two
        // entries give true.
        val hasData = root.optBoolean("has_data", monthly.isNotEmpty())
        // Blank text or the literal text null both become a null generatedAt.
        val generatedAt = root.optString("generated_at").takeIf { it.isNotBlank() && it != "null" }
        return TrafficStats(
            today = today,
            monthly = monthly,
            hasData = hasData,
            generatedAt = generatedAt,
        )
    }
}
