/*
 * Wraps a Logger and adds no behaviour of its own.
 */
package app.traffic

import app.logging.Logger

class TrafficLogger(
    val logger: Logger,
)
