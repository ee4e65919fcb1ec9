package app.vpn.cstp

import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Reads CSTP frames from the TLS channel: data goes to the TUN, DPD requests are answered. Ends
 * (closing the TLS socket) on end of stream, a read error or timeout, or a disconnect from the
 * gateway; the session lives as long as this loop.
 */
class MasterReaderLoop(
    private val engine: CstpVpnEngine,
    private val input: BufferedInputStream,
    private val tunOutput: FileOutputStream,
    private val rxBytes: AtomicLong,
    private val writer: OutputStream,
) {
    /**
     * This is a blocking call. Cancellation is checked only between frames, so a read that is
     * waiting ends only when the socket closes or times out.
     */
    fun run(scope: CoroutineScope) {
        try {
            while (scope.isActive && !engine.cancelled.get()) {
                // Null means a clean end of stream between frames. A stream that ends inside a
                // frame throws instead.
                val frame = StfFrames.read(input) ?: break
                when (frame.type) {
                    StfFrames.DATA -> {
                        // Each data payload is written whole, as one IP packet to the TUN.
                        tunOutput.write(frame.payload)
                        rxBytes.addAndGet(frame.payload.size.toLong())
                    }
                    // This shares the writer lock with the keepalive loop, so the reply is never
                    // split by another frame.
                    StfFrames.DPD_REQ -> synchronized(writer) {
                        writer.write(StfFrames.control(StfFrames.DPD_RESP))
                        writer.flush()
                    }
                    StfFrames.DISCONNECT, StfFrames.TERMINATE -> {
                        engine.logger.logInfo("CstpVpnEngine", "Gateway closed the tunnel (type ${frame.type})")
                        break
                    }
                    else -> Unit
                }
            }
        } catch (e: Exception) {
            // After cancellation the read error is expected, so it is not logged.
            if (!engine.cancelled.get()) engine.logger.logWarn("CstpVpnEngine", "TLS channel ended: ${e.message}")
        } finally {
            // This runs on every exit: break, end of stream or exception.
            engine.closeTls()
        }
    }
}
