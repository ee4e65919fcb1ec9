package vpn.setup

import org.robolectric.RuntimeEnvironment
import app.di.ApplicationComponent
import app.settings.model.SplitTunnelMode
import com.valdero.ValdeRoApp
import com.valdero.vpn.api.VpnConnectionState
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class SetupTest {
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent
    private lateinit var vm: SetupViewModel

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        runBlocking { graph.groupRepositoryProvider.get().updateGroups { it.clear() } }
        vm = SetupViewModel(graph.credentialStoreProvider.get(), graph.groupRepositoryProvider.get(), graph.vpnManagerProvider.get())
    }

    @Test
    fun submitStoresTheCredentialsEncryptedAndStartsTheTunnel() = runBlocking {
        vm.onLoginChange("  alice ")
        vm.onPasswordChange("secret1")
        vm.submit { vm.manager.startTunnel() }
        assertTrue(DeviceHost.runUntil(10_000) { DeviceHost.startRequests.any { it.action == "com.valdero.action.CONNECT" } })
        assertEquals("alice", vm.settings.groups.first().login)
        assertEquals("secret1", String(vm.credentials.loadPassword()!!))
    }

    @Test
    fun anEmptyPasswordIsRefusedAndNothingIsStored() = runBlocking {
        vm.onLoginChange("alice")
        var asked = false
        vm.submit { asked = true }
        DeviceHost.run(300)
        assertTrue(vm.state.value.passwordError)
        assertFalse(asked)
        assertFalse(vm.credentials.hasCredentials())
    }

    @Test
    fun theConnectedStateMarksSetupCompleted() = runBlocking {
        vm.onLoginChange("alice")
        vm.onPasswordChange("secret1")
        vm.submit {}
        DeviceHost.runUntil(5_000) { vm.connecting }
        vm.manager.setState(
            VpnConnectionState.Connected(Instant.now(), "127.0.0.1", "10.0.0.2", SplitTunnelMode.ALL_THROUGH_VPN, 0, null, null),
        )
        // A read that meets the write fails on the JVM (see AppViewModelTest.stored) and is polled again.
        assertTrue(DeviceHost.runUntil(5_000) { runCatching { runBlocking { vm.settings.groups.first().setupCompleted } }.getOrNull() == true })
    }
}
