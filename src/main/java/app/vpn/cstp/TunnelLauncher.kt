package app.vpn.cstp

import app.settings.model.TransportSwitchedEvent
import app.settings.model.TunnelConfig
import tunnel.ParcelTunnelHandle
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.SSLSocket
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.vpn.model.TunnelHandle

/**
 * Runs one tunnel session: sets the socket timeouts, starts the uplink, DTLS downlink,
 * master-channel reader and keepalive coroutines, waits for the master reader to end,
 * then cancels the others and closes the DTLS session.
 */
class TunnelLauncher(
    private val config: TunnelConfig,
    private val dtlsSession: DtlsSession,
    private val tunnelStreams: TunnelHandle,
    private val socket: SSLSocket,
    private val engine: CstpVpnEngine
) {
    /**
     * Returns the result of closing the DTLS session, so a failure in that close comes back as a
     * failed Result instead of being thrown.
     */
    suspend fun run(scope: CoroutineScope): Result<Any?> {
        val rawMasterSocket = socket
        // Inactive timeout = max(DPD, keepalive) + 20 seconds, at least 35 seconds.
        val inactiveMargin = 20
        // With DPD 30 and keepalive 20 this is 50 s (50000 ms). With DPD 5 and keepalive 10 it is
        // 30 s, raised to 35 s.
        val inactiveTimeoutSec = (max(config.dpdSeconds, config.keepaliveSeconds) + inactiveMargin)
            .coerceAtLeast(35)
        val inactiveTimeoutMs = inactiveTimeoutSec * 1000
        // A failure to set the timeout is ignored and the socket keeps its previous timeout.
        runCatching { rawMasterSocket.soTimeout = inactiveTimeoutMs }

        // Same inactive timeout on the DTLS socket.
        runCatching { dtlsSession.socket.soTimeout = inactiveTimeoutMs }

        // Keepalive tick interval: min(DPD, keepalive), at least 5 seconds.
        val tickIntervalMs = minOf(config.dpdSeconds, config.keepaliveSeconds)
            .coerceAtLeast(5) * 1000L
        // Throws ClassCastException unless the handle is a ParcelTunnelHandle whose input is a
        // FileInputStream.
        val tunInput = (tunnelStreams as ParcelTunnelHandle).let {
            it.input as FileInputStream
        }
        val tunOutput = tunnelStreams.output as FileOutputStream
        // Holds up to 32 KiB of master-channel bytes between reads.
        val masterTlsIn = BufferedInputStream(rawMasterSocket.inputStream, 32 * 1024)
        val writer = rawMasterSocket.outputStream

        val rxBytes = AtomicLong(0)
        val txBytes = AtomicLong(0)

        // Live DTLS/TLS mode flag; switchToTls flips it to false for the rest of the session.
        val dtlsActive = AtomicBoolean(true)

        // All four loops share dtlsActive and the TLS writer, so a switch made by one loop is seen
        // by the others.
        val drainJob: Job = scope.launch(Dispatchers.IO) {
            DtlsUplinkLoop(engine, tunInput, dtlsActive, dtlsSession, txBytes, scope, writer).run(this)
        }

        val dtlsReceiver: Job = scope.launch(Dispatchers.IO) {
            DtlsReceiveLoop(engine, dtlsActive, dtlsSession, inactiveTimeoutSec, tunOutput, rxBytes, this, null).invoke(this, null)
        }

        val masterReader: Job = scope.launch(Dispatchers.IO) {
            MasterReaderLoop(engine, masterTlsIn, tunOutput, rxBytes, writer).run(this)
        }

        val tickJob: Job = scope.launch(Dispatchers.IO) {
            KeepaliveLoop(engine, tickIntervalMs, dtlsActive, writer, rxBytes, txBytes, dtlsSession).run(this)
        }

        // The session lives only as long as the master reader. The other loops are cancelled only
        // after it ends.
        masterReader.join()
        drainJob.cancel()
        dtlsReceiver.cancel()
        tickJob.cancel()
        return runCatching { dtlsSession.close() }
    }

    companion object {
        /**
         * Sticky DTLS → TLS fallback. Only the first caller for a given session
         * closes the DTLS session, detaches it from the engine, logs and publishes
         * the transport change, guarded by [AtomicBoolean.compareAndSet].
         */
        @JvmStatic
        fun switchToTls(
            dtlsActive: AtomicBoolean,
            engine: CstpVpnEngine,
            dtls: DtlsSession,
            reason: String,
        ) {
            // Only the caller that flips true to false gets past this, so the close, log and
            // publish happen once per session.
            if (!dtlsActive.compareAndSet(true, false)) return
            runCatching { dtls.close() }
            // The identity check leaves alone any other session the engine holds by now.
            if (engine.dtlsSession === dtls) engine.dtlsSession = null
            engine.logger.logInfo("CstpVpnEngine", "Transport → TLS ($reason)")
            engine.publishState(TransportSwitchedEvent())
        }
    }
}
