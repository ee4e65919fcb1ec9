package routing

/**
 * An inclusive range of IPv4 addresses, each held as an unsigned 32-bit value in a Long.
 */
data class IpRange(val start: Long, val end: Long)
