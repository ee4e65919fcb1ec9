/*
 * Drives the app's real connection path against a local ocserv gateway under Robolectric and
 * checks the states VpnConnectionManager publishes. The companion starts the gateway once per
 * class on a fixed port and tunnel network. setUp gives each test empty settings, a host network
 * with internet, and VPN consent. Each test calls configure, then start or manager.startTunnel,
 * and polls through awaitState, which records each distinct state in seen for failure messages.
 * Traffic checks go through VirtualTun, where ping writes an echo request and waits for the
 * gateway's reply.
 */
package app.vpn.manager

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import app.di.ApplicationComponent
import app.settings.SetReconnectSettings
import app.settings.SetServerAndPort
import app.settings.SetUnlimitedReconnect
import com.valdero.R
import com.valdero.ValdeRoApp
import com.valdero.vpn.api.VpnConnectionState
import com.valdero.vpn.service.NativeVpnService
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.host.DeviceHost
import stubs.host.Gateway
import stubs.keystore.AndroidKeyStoreProvider
import stubs.vpn.VirtualTun

/**
 * Connect/disconnect/reconnect through the app's own path: VpnConnectionManager.startTunnel() →
 * NativeVpnService (started as the host would) → CstpVpnEngine → the ocserv stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class VpnConnectionManagerTest {
    /**
     * These are getters, so every access reads again; state is always the manager's current value,
     * never one taken when the test was built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent
    private val manager get() = graph.vpnManagerProvider.get()
    private val repo get() = graph.groupRepositoryProvider.get()
    private val state get() = manager.state.value
    /**
     * JUnit makes a new instance for each test, so seen starts empty each time; awaitState appends
     * to it and failure messages print it.
     */
    private val seen = CopyOnWriteArrayList<VpnConnectionState>()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        // Clearing every setting keeps a server, group or reconnect option from an earlier test
        // out of this one.
        runBlocking { repo.updateGroups { it.clear() } }
        // The host's network has internet and is no VPN; the user has consented to the VPN.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // A null prepare result means consent is already given, so the app needs no consent
        // activity; the assert checks that the shadow took effect.
        ShadowVpnService.setPrepareResult(null)
        assertEquals(null, VpnService.prepare(app))
    }

    private fun configure(user: String, password: String, port: Int = PORT) = runBlocking {
        repo.updateGroups(SetServerAndPort("127.0.0.1", port, null))
        graph.credentialStoreProvider.get().saveCredentials(user, password.toCharArray())
    }

    /** Runs the host until [done] holds, noting every state seen on the way. */
    private fun awaitState(millis: Long = 20_000, done: (VpnConnectionState) -> Boolean): VpnConnectionState {
        val ok = DeviceHost.runUntil(millis) {
            val s = state
            // A state is appended only when it differs from the last one recorded, so Connecting,
            // Connecting, Connected is kept as two entries.
            if (seen.lastOrNull() != s) seen += s
            done(s)
        }
        // On timeout the message shows the current state and the whole recorded sequence.
        if (!ok) fail("state now $state; seen $seen")
        return state
    }

    /**
     * True only once NativeVpnService has been created on the host and its shadow reports
     * stopSelf; a service that was never started counts as not stopped.
     */
    private fun serviceStopped() =
        DeviceHost.services[NativeVpnService::class.java]?.let { shadowOf(it.get()).isStoppedBySelf } == true

    /** Starts the tunnel and answers the gateway's group question with [group], as the group dialog does. */
    private fun start(group: String): VpnConnectionState.WaitingForGroupSelection {
        manager.startTunnel()
        val asked = awaitState { it is VpnConnectionState.WaitingForGroupSelection } as VpnConnectionState.WaitingForGroupSelection
        // The service shows the question just before it starts to wait for the answer.
        assertTrue(DeviceHost.runUntil(5_000) { manager.groupSelection != null })
        // What the dialog's choice does (InputAction kind 0).
        manager.savedGroupName = group
        // Completing the pending selection lets the service carry on with the chosen group;
        // savedGroupName is set first, as the dialog does.
        manager.groupSelection!!.complete(group)
        return asked
    }

    @Test
    fun twoGroupUserChoosesGroupConnectsPingsAndDisconnects() {
        configure("alice", "secret1")
        assertEquals(listOf("office", "lab"), start("lab").groups.map { it.id })
        val up = awaitState { it is VpnConnectionState.Connected } as VpnConnectionState.Connected
        val address = up.assignedAddress!!
        // The address the gateway assigns must lie in NETWORK, the pool given to ocserv as
        // OCSERV_NETWORK.
        assertTrue(address, address.startsWith("$NETWORK."))
        // The first argument counts tunnel interfaces: 1 here, and 2 in the restart test once the
        // reconnect builds a new one.
        val tun = VirtualTun.awaitEstablished(1, 5_000)!!
        assertTrue(tun.config.addresses.toString(), tun.config.addresses.any { it.startsWith("$address/") })
        ping(tun, address, "$NETWORK.1")
        // The group chosen is saved for this server.
        assertEquals("lab", runBlocking { repo.findGroup("127.0.0.1") }?.id)

        manager.stopTunnel()
        awaitState(10_000) { it == VpnConnectionState.Disconnected && serviceStopped() }
    }

    @Test
    fun wrongPasswordEndsInErrorWithTheAuthMessage() {
        configure("alice", "wrong")
        start("office")
        val error = awaitState { it is VpnConnectionState.Error } as VpnConnectionState.Error
        assertEquals("E_AUTH_FAILED", error.code)
        assertEquals(app.getString(R.string.error_auth_failed), error.userMessage)
        // Not retried: the service stops and the error stays.
        awaitState(5_000) { serviceStopped() }
        assertEquals(error, state)
    }

    @Test
    fun gatewayRestartGivesReconnectingThenConnected() {
        configure("alice", "secret1")
        start("office")
        awaitState { it is VpnConnectionState.Connected }
        VirtualTun.awaitEstablished(1, 5_000)!!
        // The finally restarts the gateway even if Reconnecting never appears, because every later
        // test in the class uses the same gateway.
        try {
            ocserv("stop")
            awaitState { it == VpnConnectionState.Reconnecting }
        } finally {
            ocserv("start")
        }
        val again = awaitState(30_000) { it is VpnConnectionState.Connected } as VpnConnectionState.Connected
        // Waiting for the second interface and pinging through it shows that traffic flows after
        // the reconnect, not only that the state changed.
        val tun = VirtualTun.awaitEstablished(2, 5_000)!!
        ping(tun, again.assignedAddress!!, "$NETWORK.1")
        manager.stopTunnel()
        awaitState(10_000) { it == VpnConnectionState.Disconnected }
    }

    @Test
    fun reconnectLimitEndsInError() {
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so each connect attempt is refused.
        val closed = ServerSocket(0).use { it.localPort }
        configure("alice", "secret1", closed)
        runBlocking {
            // A bounded retry setup with unlimited reconnect turned off, so the loop has to give
            // up.
            repo.updateGroups(SetReconnectSettings(true, 2, 1, false, 5, null))
            repo.updateGroups(SetUnlimitedReconnect(false, null))
        }
        manager.startTunnel()
        // Two failed attempts (the first followed by Reconnecting), then the loop stops in Error.
        awaitState { serviceStopped() }
        assertTrue(seen.toString(), seen.contains(VpnConnectionState.Reconnecting))
        val error = state as VpnConnectionState.Error
        assertEquals(app.getString(R.string.error_server_unreachable), error.userMessage)
        // Running the host another 2.5 s checks that no late retry replaces the final Error.
        DeviceHost.run(2_500)
        assertEquals(error, state)
    }

    @Test
    fun aStageStuckPastTheWatchdogEndsInStageTimeout() {
        // A gateway that accepts the connection and never answers: the TLS stage hangs.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            configure("alice", "secret1", silent.localPort)
            runBlocking { repo.updateGroups(SetReconnectSettings(true, 20, 1, false, 60, null)) }
            manager.startTunnel()
            // stage is whichever of the two early states was seen; its class name is part of the
            // expected message.
            val stage = awaitState { it == VpnConnectionState.Connecting || it == VpnConnectionState.ValidatingCertificate }
            // The stage began 46 s ago as far as the watchdog can tell (its limit is 45 s).
            manager.lastStateChangeTime = System.currentTimeMillis() - 46_000
            val error = awaitState(8_000) { it is VpnConnectionState.Error } as VpnConnectionState.Error
            assertEquals("E_STAGE_TIMEOUT", error.code)
            // For the object Connecting, simpleName is Connecting, so the message names the stage
            // that hung.
            assertEquals(app.getString(R.string.error_stage_timeout, stage::class.simpleName), error.userMessage)
            awaitState(5_000) { serviceStopped() }
            assertEquals(error, state)
        }
    }

    /**
     * Sends one echo request up to ten times, each followed by a second of reads lasting 200 ms
     * each; unrelated packets and empty reads are skipped, so the worst case is about ten seconds
     * before fail.
     */
    private fun ping(tun: VirtualTun, from: String, to: String) {
        val ip = Gateway.echoRequest(from, to, PAYLOAD)
        for (attempt in 1..10) {
            tun.writePacket(ip)
            val end = System.currentTimeMillis() + 1_000
            while (System.currentTimeMillis() < end) {
                val b = tun.readPacket(200) ?: continue
                // An echo reply (type 0) from the gateway's tunnel address to us, with our payload.
                if (Gateway.isEchoReply(b, from, to, PAYLOAD)) return
            }
        }
        fail("no echo reply from $to")
    }

    companion object {
        private const val PORT = 44461
        private const val NETWORK = "192.168.97"
        private const val PAYLOAD = "ping through the app"
        private val DIR = File("target/ocserv-conn").absoluteFile

        /**
         * Every call passes the same port and tunnel network, so stopping and starting during a
         * test brings back the gateway the app was configured for.
         */
        private fun ocserv(action: String) = Gateway.ocserv(action, DIR, PORT, "OCSERV_NETWORK" to "$NETWORK.0")

        @BeforeClass @JvmStatic
        fun startGateway() {
            ocserv("start")
            Gateway.trust(DIR)
        }

        @AfterClass @JvmStatic
        fun stopGateway() = ocserv("stop")
    }
}
