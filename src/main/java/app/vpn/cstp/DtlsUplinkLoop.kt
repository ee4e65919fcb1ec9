package app.vpn.cstp

import java.io.FileInputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * TUN → DTLS → peer loop. Packets read from the TUN input go out over DTLS while
 * [dtlsActive] is set, otherwise as STF frames over the TLS [output]. On a DTLS send
 * error it calls [TunnelLauncher.switchToTls] and sends that packet over TLS instead.
 *
 * Each DTLS record carries the packet with one zero byte prepended, sent as record type 23.
 */
class DtlsUplinkLoop(
    private val engine: CstpVpnEngine,
    private val input: FileInputStream,
    private val dtlsActive: AtomicBoolean,
    private val dtls: DtlsSession,
    private val byteCount: AtomicLong,
    private val scope: CoroutineScope,
    private val output: OutputStream,
) {
    suspend fun run(receiver: CoroutineScope) {
        val encBuffer = ByteArray(32 * 1024)
        while (receiver.isActive && !engine.cancelled.get()) {
            val n = try {
                // Any read failure ends the loop.
                input.read(encBuffer)
            } catch (ignored: Exception) {
                return
            }
            // End of stream stops the uplink.
            if (n < 0) return
            // Nothing read: check the loop conditions again.
            if (n == 0) continue
            if (dtlsActive.get()) {
                try {
                    // One zero byte ahead of the packet bytes.
                    val encrypted = dtls.encryptRecord(23, encBuffer.copyOf(n + 1).also { it[0] = 0.toByte(); System.arraycopy(encBuffer, 0, it, 1, n) })
                    // A failure in encrypt or send falls through to the TLS fallback below.
                    dtls.sendRecord(encrypted, 23, 1)
                } catch (e: Exception) {
                    // The same packet is sent again over TLS so it is not dropped. If that write
                    // also fails, the loop ends.
                    try {
                        TunnelLauncher.switchToTls(dtlsActive, engine, dtls, "DTLS send error: ${e.message}")
                        // Other loops write frames to this stream too, so each write and flush
                        // holds its lock.
                        synchronized(output) {
                            output.write(StfFrames.wrapFrame(encBuffer, 0, n))
                            output.flush()
                        }
                    } catch (ignored: Exception) {
                        return
                    }
                }
            } else {
                try {
                    synchronized(output) {
                        output.write(StfFrames.wrapFrame(encBuffer, 0, n))
                        output.flush()
                    }
                } catch (ignored: Exception) {
                    return
                }
            }
            try {
                // Counts only the n packet bytes, not the leading zero byte or the frame overhead.
                // It runs only after a send succeeds.
                byteCount.addAndGet(n.toLong())
            } catch (ignored: Exception) {
                return
            }
        }
    }

}
