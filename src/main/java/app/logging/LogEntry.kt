package app.logging

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

data class LogEntry(
    val timestamp: Instant,
    val level: LogLevel,
    val tag: String,
    val message: String,
    val attempt: Int,
    val details: String? = null,
) {
    fun toLogLine(): String {
        val ts = FORMATTER.format(timestamp)
        // Only the first letter of the level name is written, so ERROR becomes "E".
        val levelChar = level.name.first()
        return "$ts $levelChar $tag: $message"
    }

    companion object {
        /**
         * Formats in the device's current zone, so the same instant prints differently after a
         * zone change.
         */
        val FORMATTER: DateTimeFormatter = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            .withZone(ZoneId.systemDefault())
    }
}
