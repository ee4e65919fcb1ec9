/*
 * Checks that the home screen's view model fetches traffic, servers load and exit IP once the
 * manager reports Connected. The account server is local, and its users come from an ocpasswd
 * file. setUp builds that file and the server and points AccountApi at it through a system
 * property, which tearDown clears before stopping the server. connectedAs saves the account and
 * group, keeps a collector on uiState and sets the manager's state directly, so no tunnel runs.
 */
package app.vpn2

import androidx.lifecycle.viewModelScope
import app.di.ApplicationComponent
import app.di.viewModelProviders
import app.settings.SettingKeys
import app.settings.model.SplitTunnelMode
import app.traffic.ServerLoad
import com.valdero.ValdeRoApp
import com.valdero.vpn.api.VpnConnectionState
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider
import stubs.server.StandInServer

/** Traffic, servers load and exit IP from the account API stand-in, as the Connected card gets them. */
@RunWith(RobolectricTestRunner::class)
class AccountExtrasTest {
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        runBlocking { graph.groupRepositoryProvider.get().updateGroups { it.clear() } }
        val dir = Files.createTempDirectory("account")
        val passwd = dir.resolve("ocpasswd")
        // As stubs/ocserv/ocserv.sh makes the gateway's password file.
        val p = ProcessBuilder("ocpasswd", "-c", passwd.toString(), "alice").redirectErrorStream(true).start()
        // ocpasswd asks for the password twice, so the same line is written twice and the stream
        // is closed before waiting.
        p.outputStream.use { it.write("secret1\nsecret1\n".toByteArray()) }
        // Exit code 0 means the file was written.
        assertEquals(0, p.waitFor())
        server = StandInServer(passwd, null, dir.resolve("tls"))
        // Port 0 leaves the choice of port to the server; baseUrl then gives the address in use.
        server.start(0)
        server.trustInHttpsUrlConnection()
        System.setProperty(AccountApi.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        // Clearing the property first keeps later tests from reaching a server that is about to
        // stop.
        System.clearProperty(AccountApi.BASE_URL_PROPERTY)
        server.stop()
    }

    /** Saves the account and a chosen group, puts the manager in Connected and watches the home screen's state. */
    private fun connectedAs(login: String, password: String): VpnViewModel {
        runBlocking {
            graph.credentialStoreProvider.get().saveCredentials(login, password.toCharArray())
            graph.groupRepositoryProvider.get().updateGroups {
                it[SettingKeys.server] = "127.0.0.1"
                // The saved group is four fields joined by Char(31); savedGroupId is expected
                // later to read back as office.
                it[SettingKeys.savedGroups] = setOf(listOf("127.0.0.1", "office", "Office", "1").joinToString(Char(31).toString()))
            }
        }
        val vm = viewModelProviders(graph)[VpnViewModel::class.java]!!.get() as VpnViewModel
        // A live collector keeps uiState subscribed, so its value keeps updating while the test
        // polls it.
        vm.viewModelScope.launch { vm.uiState.collect {} }
        graph.vpnManagerProvider.get().setState(
            VpnConnectionState.Connected(Instant.now(), "127.0.0.1", "10.0.0.2", SplitTunnelMode.ALL_THROUGH_VPN, 0, "Office", null),
        )
        return vm
    }

    @Test
    fun goodCredentialsShowTrafficServersLoadAndExitIp() {
        val vm = connectedAs("alice", "secret1")
        // The three values arrive separately, so the wait covers all of them.
        assertTrue(DeviceHost.runUntil(20_000) { vm.uiState.value.run { traffic != null && serversLoad != null && publicIp != null } })
        val state = vm.uiState.value
        assertTrue(state.connectionState is VpnConnectionState.Connected)
        assertEquals("office", state.settings!!.savedGroupId)
        assertEquals(LocalDate.now().toString(), state.traffic!!.today.date)
        val load = state.serversLoad!!.single() as ServerLoad
        // The single server's load must be a percentage and its memory figure above zero.
        assertTrue(load.id.isNotBlank() && load.load in 0..100 && load.memPct > 0.0)
        assertEquals("127.0.0.1", state.publicIp)
    }

    @Test
    fun wrongCredentialsLeaveTheAccountValuesEmptyAndLogTheRefusal() {
        val vm = connectedAs("alice", "wrong-pw")
        val logger = graph.loggerProvider.get()
        assertTrue(DeviceHost.runUntil(20_000) {
            // The exit IP still arrives when the login is refused, so it shows that fetching has
            // run; both account calls must also have logged a 401.
            vm.uiState.value.publicIp != null &&
                logger.entries.any { it.message.contains("traffic fetch HTTP 401") } &&
                logger.entries.any { it.message.contains("servers-load HTTP 401") }
        })
        val state = vm.uiState.value
        assertTrue(state.connectionState is VpnConnectionState.Connected)
        assertNull(state.traffic)
        assertNull(state.serversLoad)
        // The password must not appear in any log entry.
        assertTrue(logger.entries.none { it.message.contains("wrong-pw") })
    }
}
