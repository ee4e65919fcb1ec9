package app.logging

import android.util.Log
import java.time.Instant
import java.util.ArrayDeque
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Logger {
    /**
     * Oldest entries are dropped once the buffer holds maxEntries (3,000), so memory stays
     * bounded.
     */
    val entries = ArrayDeque<LogEntry>(maxEntries)
    private val mutableLogs = MutableStateFlow<List<LogEntry>>(emptyList())
    val logs: StateFlow<List<LogEntry>> = mutableLogs

    // Written into each entry as its attempt number; set from outside.
    @Volatile
    var sequence = 0

    /**
     * Synchronized so that trimming, appending and publishing a snapshot happen as one step across
     * threads.
     */
    @Synchronized
    fun log(level: LogLevel, tag: String, message: String) {
        val entry =
            LogEntry(
                timestamp = Instant.now(),
                level = level,
                tag = tag,
                message = message.redactSensitive(),
                attempt = sequence
            )

        // Evicts before adding, so the size never exceeds maxEntries.
        if (entries.size >= maxEntries) entries.pollFirst()
        entries.addLast(entry)
        // Publishes a copy, so collectors never see the deque while it is being changed.
        mutableLogs.value = entries.toList()

        // Only ERROR and WARN reach the system log; other levels stay in memory only.
        when (level) {
            LogLevel.ERROR -> Log.e(tag, message.redactSensitive())
            LogLevel.WARN -> Log.w(tag, message.redactSensitive())
            else -> Unit
        }
    }

    /** Starts the numbering of a new connect attempt for the entries that follow. */
    fun newAttempt() {
        sequence++
    }

    /** Drops every entry and publishes the empty list. */
    @Synchronized
    fun clear() {
        entries.clear()
        mutableLogs.value = emptyList()
    }

    fun logDebug(tag: String, message: String) {
        log(LogLevel.DEBUG, tag, message)
    }

    fun logInfo(tag: String, message: String) {
        log(LogLevel.INFO, tag, message)
    }

    fun logWarn(tag: String, message: String) {
        log(LogLevel.WARN, tag, message)
    }

    fun logError(tag: String, message: String, throwable: Throwable? = null) {
        // The throwable's class name and message are appended to the text, and no stack trace is
        // kept.
        val suffix =
            if (throwable == null) {
                message
            } else {
                "$message | ${throwable.javaClass.simpleName}: ${throwable.message}"
            }

        log(LogLevel.ERROR, tag, suffix)
    }

    companion object {
        private const val maxEntries = 3_000
    }
}
