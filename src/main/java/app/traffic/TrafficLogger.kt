package app.traffic

import app.logging.Logger

/**
 * Holds a logger only; it declares no members of its own.
 */
internal class TrafficLogger(
    private val logger: Logger,
)
