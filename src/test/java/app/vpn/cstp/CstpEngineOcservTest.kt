/*
 * Runs CstpVpnEngine end to end against two local gateways, started once per class by a script.
 * One gateway has UDP reachable for DTLS; the other has its UDP host moved to another address. The
 * test Host accepts every socket protection request and answers group selection with a fixed id.
 * It provides the TUN as a UNIX socket pair whose far end it keeps as peer. connect() runs the
 * engine on the IO dispatcher, collects its events, hands the Established session to a test block,
 * then disconnects. ping() writes an ICMP echo into peer and waits for the reply read back from
 * the same stream.
 */
package app.vpn.cstp

import android.os.ParcelFileDescriptor
import app.logging.Logger
import app.settings.model.ConnectParams
import app.settings.model.ConnectionStatus
import app.settings.model.ErrorCode
import app.settings.model.Established
import app.settings.model.Failed
import app.settings.model.FinishEvent
import app.settings.model.TransportSwitchedEvent
import app.settings.model.TransportType
import app.settings.model.TunnelConfig
import app.settings.model.VpnEvent
import app.settings.model.VpnGroup
import app.settings.model.VpnProfile
import app.vpn.model.TunnelHandle
import app.vpn.model.TunnelHost
import java.io.File
import java.io.FileDescriptor
import java.net.DatagramSocket
import java.net.Socket
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import stubs.host.Gateway
import stubs.host.Gateway.ocserv
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sun.misc.Unsafe

/** The engine against the ocserv stand-in (stubs/ocserv/ocserv.sh); the TUN is a socket pair. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class CstpEngineOcservTest {

    /**
     * Records each group list it is asked about and answers with group, or null.
     */
    private class Host(private val group: String?) : TunnelHost {
        val asked = CopyOnWriteArrayList<List<VpnGroup>>()
        /**
         * Set on the engine's thread in establishTun and read by the test, hence volatile.
         */
        @Volatile var peer: SocketChannel? = null
        override fun protect(socket: Socket) = true
        override fun protect(socket: DatagramSocket) = true
        override fun establishTun(config: TunnelConfig): TunnelHandle {
            // The TUN stand-in: one end of a UNIX socket pair as the interface's descriptor.
            val path = Files.createTempDirectory("tun").resolve("s")
            val server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path))
            val mine = SocketChannel.open(UnixDomainSocketAddress.of(path))
            // accept() pairs the two ends, and the path is then removed since nothing else
            // connects.
            peer = server.accept()
            server.close()
            Files.delete(path)
            val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
            // Reads the channel's private fd field through Unsafe, so the engine gets the socket's
            // descriptor as its interface.
            val fd = unsafe.getObject(mine, unsafe.objectFieldOffset(mine.javaClass.getDeclaredField("fd"))) as FileDescriptor
            return tunnel.ParcelTunnelHandle(ParcelFileDescriptor(fd))
        }
        override suspend fun requestGroupSelection(groups: List<VpnGroup>, defaultGroupId: String?): String? {
            asked += groups
            return group
        }
    }

    private fun params(port: Int, user: String, password: String, dtls: Boolean) = ConnectParams(
        profile = VpnProfile("test", "127.0.0.1", port, "", user),
        password = password.toCharArray(),
        splitTunnelEnabled = null,
        useDtls = dtls,
        forceDtls = false,
        tcpTimeout = 10,
        savedGroupName = null,
        askGroupEveryTime = true,
        mfaCode = null,
    )

    /** Runs the engine until Established (or the end) and hands the session to [session]. */
    private fun connect(
        p: ConnectParams,
        host: Host,
        session: suspend (CstpVpnEngine, Established) -> Unit = { _, _ -> },
    ): List<VpnEvent> = runBlocking {
        val engine = CstpVpnEngine(Logger())
        val events = CopyOnWriteArrayList<VpnEvent>()
        // Completes with the Established event, or with null once Failed or FinishEvent arrives,
        // so a failed connect skips the session block.
        val up = CompletableDeferred<Established?>()
        val collector = launch {
            engine.eventFlow.collect { e ->
                events += e
                if (e is Established) up.complete(e)
                if (e is Failed || e is FinishEvent) up.complete(null)
            }
        }
        // The engine runs on the IO dispatcher while runBlocking's thread collects events and runs
        // the session.
        val run = async(Dispatchers.IO) { engine.run(p, host) }
        // The 30-second limit covers the session, the disconnect and the engine's return.
        withTimeout(30_000) {
            up.await()?.let { session(engine, it) }
            // Disconnects after the session, or at once if the connect failed.
            engine.disconnect()
            run.await()
        }
        collector.join()
        host.peer?.close()
        events
    }

    private fun ping(host: Host, from: String, to: String) {
        val peer = host.peer!!
        val ip = Gateway.echoRequest(from, to, "ping over the tunnel")
        // A separate reader thread lets each send wait at most one second for the reply.
        val reader = Executors.newSingleThreadExecutor()
        try {
            val reply = reader.submit<Boolean> {
                // The pair is a stream: split it into packets by their IP length fields.
                val stream = java.io.DataInputStream(java.nio.channels.Channels.newInputStream(peer))
                while (true) {
                    // Room for the 40-byte IPv6 fixed header; IPv4 needs only the first 20.
                    val head = ByteArray(40)
                    stream.readFully(head, 0, 20)
                    // The IP version is the high nibble of the first byte.
                    val v6 = (head[0].toInt() shr 4) == 6
                    if (v6) stream.readFully(head, 20, 20)
                    // IPv6 stores the payload length in bytes 4 and 5, so 40 is added; IPv4 stores
                    // the total length in bytes 2 and 3. For example, IPv4 bytes 0x00 and 0x54
                    // give 84, so 64 more bytes follow the 20 already read.
                    val total = if (v6) 40 + ((head[4].toInt() and 0xFF) shl 8 or (head[5].toInt() and 0xFF))
                    else (head[2].toInt() and 0xFF) shl 8 or (head[3].toInt() and 0xFF)
                    val b = head.copyOf(total)
                    stream.readFully(b, if (v6) 40 else 20, total - if (v6) 40 else 20)
                    // An echo reply (type 0) from the gateway's tunnel address with our payload.
                    if (Gateway.isEchoReply(b, from, to, "ping over the tunnel")) return@submit true
                }
                // Needed only so the lambda has a Boolean result.
                @Suppress("UNREACHABLE_CODE") false
            }
            // Sent again each second until answered (a gateway may still be moving to TLS).
            for (attempt in 1..15) {
                peer.write(ByteBuffer.wrap(ip))
                // A timeout is swallowed and the same reader keeps reading, so a late reply still
                // counts on a later attempt.
                if (runCatching { reply.get(1, TimeUnit.SECONDS) }.getOrNull() == true) return
            }
            // Reached after 15 unanswered sends, about 15 seconds.
            fail("no echo reply from $to")
        } finally {
            // Interrupts the reader whether or not a reply came.
            reader.shutdownNow()
        }
    }

    @Test
    fun twoGroupUserChoosesGroupConnectsAndPingsOverTls() {
        val host = Host("lab")
        var established: Established? = null
        // This host answers "lab" when asked to choose.
        val events = connect(params(PORT, "alice", "secret1", dtls = false), host) { _, e ->
            established = e
            ping(host, e.session.config.assignedAddress, GATEWAY)
        }
        // Asked exactly once, with both groups in the gateway's order.
        assertEquals(listOf("office", "lab"), host.asked.single().map { it.id })
        val session = established!!.session
        // An address from the gateway's 192.168.99. pool.
        assertTrue(session.config.assignedAddress.startsWith("192.168.99."))
        assertEquals(TransportType.TLS, session.transport)
        // connect() disconnects after the session, so the run ends at user request.
        assertEquals(FinishEvent(ConnectionStatus.USER_REQUESTED), events.last())
    }

    @Test
    fun wrongPasswordFailsWithAuthError() {
        val events = connect(params(PORT, "alice", "wrong", dtls = false), Host("office"))
        // The last event is a failure carrying the authentication code.
        assertEquals(ErrorCode.AUTH_FAILED, (events.last() as Failed).error.code)
    }

    @Test
    fun dtlsCarriesThePingAndFallsBackToTls() {
        val host = Host("office")
        var transport: TransportType? = null
        val events = connect(params(PORT, "alice", "secret1", dtls = true), host) { engine, e ->
            transport = e.session.transport
            ping(host, e.session.config.assignedAddress, GATEWAY)
            // The DTLS channel breaks: the session falls back to TLS for good and stays up.
            engine.dtlsSession!!.socket.close()
            delay(500)
            // After 500 ms the engine must have dropped its DTLS session.
            assertTrue(engine.dtlsSession == null)
        }
        assertEquals(TransportType.DTLS, transport)
        // Exactly one switch, and it is to TLS.
        assertEquals(listOf(TransportSwitchedEvent(TransportType.TLS)), events.filterIsInstance<TransportSwitchedEvent>())
        // The gateway's log confirms that DTLS was set up on its side.
        assertTrue(File(DIR, "ocserv.log").readText().contains("setting up legacy DTLS"))
    }

    @Test
    fun aTunThatTakesNoMorePacketsEndsDtlsForTls() {
        val host = Host("office")
        val events = connect(params(PORT, "alice", "secret1", dtls = true), host) { engine, e ->
            val address = e.session.config.assignedAddress
            ping(host, address, GATEWAY)
            // The reply that DTLS brings back can no longer be written to the TUN.
            host.peer!!.shutdownInput()
            // An echo request the gateway answers over DTLS, though the reply can no longer be
            // written.
            host.peer!!.write(ByteBuffer.wrap(Gateway.echoRequest(address, GATEWAY, "ping over the tunnel")))
            // Polls up to 50 times at 100 ms, about 5 seconds, while a DTLS session remains.
            for (wait in 1..50) if (engine.dtlsSession != null) delay(100)
            assertTrue(engine.dtlsSession == null)
        }
        // The failed TUN write ends DTLS with one switch to TLS.
        assertEquals(listOf(TransportSwitchedEvent(TransportType.TLS)), events.filterIsInstance<TransportSwitchedEvent>())
    }

    @Test
    fun unreachableDtlsStaysOnTls() {
        val host = Host("office")
        var transport: TransportType? = null
        val events = connect(params(PORT_NO_UDP, "alice", "secret1", dtls = true), host) { _, e ->
            transport = e.session.transport
            // Gives the DTLS attempt 3 seconds before checking that TLS still carries traffic.
            delay(3_000)
            ping(host, e.session.config.assignedAddress, GATEWAY_NO_UDP)
        }
        assertEquals(TransportType.TLS, transport)
        // The session stayed up until the user disconnect.
        assertEquals(FinishEvent(ConnectionStatus.USER_REQUESTED), events.last())
    }

    companion object {
        private const val PORT = 44431
        private const val PORT_NO_UDP = 44432
        private const val GATEWAY = "192.168.99.1"
        private const val GATEWAY_NO_UDP = "192.168.98.1"
        /**
         * The first gateway's working folder; the DTLS test reads its ocserv.log.
         */
        private val DIR = File("target/ocserv-test").absoluteFile
        private val DIR_NO_UDP = File("target/ocserv-test-noudp").absoluteFile

        @BeforeClass @JvmStatic
        fun startGateway() {
            ocserv("start", DIR, PORT)
            ocserv("start", DIR_NO_UDP, PORT_NO_UDP, "OCSERV_UDP_HOST" to "127.0.0.2", "OCSERV_NETWORK" to "192.168.98.0")
            // Both gateways are trusted before any test connects.
            Gateway.trust(DIR, DIR_NO_UDP)
        }

        @AfterClass @JvmStatic
        fun stopGateway() {
            ocserv("stop", DIR, PORT)
            ocserv("stop", DIR_NO_UDP, PORT_NO_UDP)
        }
    }
}
