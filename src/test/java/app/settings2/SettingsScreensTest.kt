/*
 * Drives the settings, server and account screens through ScreenDriver and checks what is
 * persisted. All screens share one VpnStateHolder from the application graph, created after the
 * group repository is emptied. stored() reads the saved groups through a new GroupRepository, so
 * assertions see what was written out rather than the holder's state. Credentials are checked
 * through the holder's credential store, and the log-out test also watches a RootViewModel from
 * the same graph.
 */
package app.settings2

import androidx.navigation.compose.rememberNavController
import app.di.ApplicationComponent
import app.di.viewModelProviders
import app.settings.GroupRepository
import app.settings.SetLogin
import app.settings.SetSetupCompleted
import app.vpn.ui.LoginNavContent
import app.vpn.ui.RootViewModel
import app.vpn.ui2.MainScreen
import com.valdero.ValdeRoApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent
    private lateinit var vm: VpnStateHolder

    /** What a fresh start of the app would read. */
    private fun stored() = runBlocking { GroupRepository(app).groups.first() }

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        runBlocking { graph.groupRepositoryProvider.get().updateGroups { it.clear() } }
        vm = viewModelProviders(graph).getValue(VpnStateHolder::class.java).get() as VpnStateHolder
    }

    /**
     * The main screen with no-op callbacks and a null argument, on the shared holder.
     */
    private fun settingsScreen() = ScreenDriver { MainScreen({}, {}, {}, {}, null, vm) }

    @Test
    fun aSwitchAndAStepperChangedOnTheSettingsScreenAreStored() {
        val screen = settingsScreen()
        screen.click("Block screenshots")
        // The after label picks the delay's "+" among several. Starting from the cleared store,
        // one press must store 11.
        screen.click("+", after = "Reconnect delay, s")
        assertTrue(stored().blockScreenshots)
        assertEquals(11, stored().reconnectDelaySeconds)
        // Changing the delay must not reset the other reconnect flags.
        assertTrue("the other reconnect settings are kept", stored().autoReconnect && stored().useDtls)
    }

    @Test
    fun theDelayStepperStaysWithin1To120() {
        val screen = settingsScreen()
        // Sets the delay to 119 first, so the two presses reach 120 and then hit the upper bound.
        SettingsActionLambda(3, vm.state.value!!, vm)(119)
        DeviceHost.run(300)
        repeat(2) { screen.click("+", after = "Reconnect delay, s") }
        assertEquals(120, stored().reconnectDelaySeconds)
        // Sets the delay to 2, so the two presses reach 1 and then hit the lower bound.
        SettingsActionLambda(3, vm.state.value!!, vm)(2)
        DeviceHost.run(300)
        // The label is the Unicode minus sign, not an ASCII hyphen, and must match the screen's
        // text exactly.
        repeat(2) { screen.click("\u2212", after = "Reconnect delay, s") }
        assertEquals(1, stored().reconnectDelaySeconds)
    }

    @Test
    fun theServerScreenStoresAValidEntryAndResetRestoresTheDefaults() {
        val screen = ScreenDriver { ServerScreen(vm) }
        // The surrounding spaces must be trimmed before storing, as the next assertion checks.
        screen.type("Server address", " vpn.test ")
        screen.type("Port", "8443")
        screen.click("Save")
        assertEquals("vpn.test" to 8443, stored().let { it.server to it.port })
        screen.click("Reset to default")
        assertEquals(Triple("gateway.example", 443, "VPN_Russia"), stored().let { Triple(it.server, it.port, it.tunnelGroup) })
        // The fields show the restored defaults too, not only the store.
        assertTrue(screen.texts().containsAll(listOf("gateway.example", "443")))
    }

    @Test
    fun theServerScreenRefusesABlankHostAndPort70000() {
        val screen = ScreenDriver { ServerScreen(vm) }
        val before = stored()
        screen.type("Server address", "  ")
        screen.click("Save")
        assertTrue("Неверный адрес или порт" in screen.texts())
        screen.type("Server address", "vpn.test")
        // 70000 is above 65535, the largest TCP port, so the save must be refused like the blank
        // host.
        screen.type("Port", "70000")
        screen.click("Save")
        assertTrue("Неверный адрес или порт" in screen.texts())
        // Neither refused save changed the stored address or port.
        assertEquals(before.server to before.port, stored().let { it.server to it.port })
    }

    @Test
    fun mismatchedPasswordsAreRefusedAndTheOldOneKept() {
        // Seeds a stored password that the failed save must leave untouched.
        runBlocking { vm.credentials.saveCredentials("bob", "old-secret".toCharArray()) }
        val screen = ScreenDriver { LoginNavContent(rememberNavController(), vm) }
        screen.type("New password", "secret1")
        screen.type("Repeat the new password", "secret2")
        screen.click("Save")
        assertTrue("The passwords do not match" in screen.texts())
        // The password is stored as a char array and turned into a string for the comparison.
        assertEquals("old-secret", runBlocking { String(vm.credentials.loadPassword()!!) })
    }

    @Test
    fun theAccountScreenStoresATypedLoginWithItsPasswordAndRefusesABlankOne() {
        runBlocking { vm.repository.updateGroups(SetLogin("alice", null)) }
        val screen = ScreenDriver { LoginNavContent(rememberNavController(), vm) }
        screen.type("Login", "bob")
        screen.type("New password", "secret1")
        screen.type("Repeat the new password", "secret1")
        screen.click("Save")
        assertEquals("bob", stored().login)
        assertEquals("secret1", runBlocking { String(vm.credentials.loadPassword()!!) })
        assertTrue("bob" in screen.texts())
        // A login of only a space counts as blank.
        screen.type("Login", " ")
        screen.click("Save")
        assertTrue("Enter a login" in screen.texts())
        assertEquals("bob", stored().login)
    }

    @Test
    fun logOutClearsTheCredentialsAndTheRootShowsSetupAgain() {
        runBlocking {
            vm.credentials.saveCredentials("bob", "secret1".toCharArray())
            // Marks setup as completed, so the root view model should hide setup before log out.
            vm.repository.updateGroups(SetSetupCompleted(true, null))
        }
        val root = viewModelProviders(graph).getValue(RootViewModel::class.java).get() as RootViewModel
        // Confirms the starting state, so the later wait proves that log out changed it.
        assertTrue(DeviceHost.runUntil(5_000) { !root.uiState.value.showSetup })
        val screen = ScreenDriver { LoginNavContent(rememberNavController(), vm) }
        screen.click("Log out")
        assertTrue(DeviceHost.runUntil(5_000) { root.uiState.value.showSetup })
        assertFalse(runBlocking { vm.credentials.hasCredentials() })
        // Log out also empties the stored login.
        assertEquals("", stored().login)
    }
}
