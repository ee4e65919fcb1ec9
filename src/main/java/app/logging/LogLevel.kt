/*
 * Severity of a log entry, in ascending ordinal from DEBUG to ERROR.
 */
package app.logging

enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
