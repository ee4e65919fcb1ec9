package app.vpn.coroutines

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether a read scope has been closed; set once by close and checked before every read.
 */
internal class CloseState {
    /**
     * Atomic, so a close on one thread is seen by a read on another without a lock.
     */
    val closed = AtomicBoolean(false)
}
