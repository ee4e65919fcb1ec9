package app.vpn.cstp

import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Every tick sends a DPD request on the TLS channel (so its reader sees traffic) and, while DTLS
 * is up, one over DTLS too; a failed DTLS send falls back to TLS for the rest of the session.
 */
class KeepaliveLoop(
    private val engine: CstpVpnEngine,
    private val tickIntervalMs: Long,
    private val dtlsActive: AtomicBoolean,
    private val writer: OutputStream,
    private val rxBytes: AtomicLong,
    private val txBytes: AtomicLong,
    private val dtlsSession: DtlsSession?,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive && !engine.cancelled.get()) {
            // The wait comes before the send, so the first DPD request goes out one interval after
            // start. The wait also ends at once on cancellation.
            delay(tickIntervalMs)
            try {
                // Writes lock on the writer because the reader loop answers DPD requests on the
                // same stream. Without the lock, two frames could interleave.
                synchronized(writer) {
                    writer.write(StfFrames.control(StfFrames.DPD_REQ))
                    writer.flush()
                }
            } catch (e: Exception) {
                // A failed TLS write ends the keepalive loop but leaves the socket as it is.
                return
            }
            // Without a DTLS session, only the TLS request is sent.
            val dtls = dtlsSession ?: continue
            if (dtlsActive.get()) {
                try {
                    dtls.sendRecord(dtls.encryptRecord(23, byteArrayOf(StfFrames.DPD_REQ.toByte())), 23, 1)
                } catch (e: Exception) {
                    // A failed DTLS send goes to switchToTls. The loop goes on with TLS requests.
                    TunnelLauncher.switchToTls(dtlsActive, engine, dtls, "DTLS DPD send error: ${e.message}")
                }
            }
        }
    }
}
