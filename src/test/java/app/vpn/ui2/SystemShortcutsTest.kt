/*
 * Checks that app screens open the About page and hand off to two system settings screens. Each
 * test taps on text through ScreenDriver and then reads the intent the activity started. The first
 * test walks MainActivity's navigation from the home screen, while the other two render a single
 * composable on its own.
 */
package app.vpn.ui2

import android.provider.Settings
import app.di.ApplicationComponent
import app.di.viewModelProviders
import app.settings.SetSetupCompleted
import app.settings2.ScreenDriver
import app.settings2.VpnStateHolder
import com.valdero.ValdeRoApp
import com.valdero.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class SystemShortcutsTest {
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        runBlocking { graph.groupRepositoryProvider.get().updateGroups { it.clear() } }
    }

    @Test
    fun theAboutRouteShowsTheVersionAndItsText() {
        // Marking setup done lets MainActivity open on the home screen, which has Settings,
        // instead of the setup screen.
        runBlocking { graph.groupRepositoryProvider.get().updateGroups(SetSetupCompleted(true, null)) }
        val screen = ScreenDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertTrue(DeviceHost.runUntil(10_000) { "Settings" in screen.texts() })
        screen.click("Settings")
        assertTrue(DeviceHost.runUntil(5_000) { "About" in screen.texts() })
        screen.click("About")
        assertTrue(DeviceHost.runUntil(5_000) { "Version" in screen.texts() })
        val texts = screen.texts()
        // The version value is read as the text shown right after the Version label.
        assertEquals("1.0.54", texts[texts.indexOf("Version") + 1])
        assertTrue(texts.any { it.startsWith("AnyConnect-") })
    }

    @Test
    fun theBatteryOptimisationRowOpensTheSystemScreen() {
        // Only AboutScreen is rendered, with an empty callback, so no navigation is needed to
        // reach the row.
        val screen = ScreenDriver { AboutScreen {} }
        screen.click("Battery optimisation")
        // shadowOf reports the last intent the activity started, without any real activity
        // launching; only its action is compared.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen.activity).nextStartedActivity?.action)
    }

    @Test
    fun theVpnSystemSettingsCardOpensTheSystemScreen() {
        val vm = viewModelProviders(graph).getValue(VpnStateHolder::class.java).get() as VpnStateHolder
        val screen = ScreenDriver { MainScreen({}, {}, {}, {}, null, vm) }
        screen.click("VPN system settings")
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(screen.activity).nextStartedActivity?.action)
    }
}
