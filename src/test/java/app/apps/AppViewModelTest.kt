/*
 * Robolectric test of split tunneling end to end. The AppViewModel, taken from the app's Hilt
 * graph, stores the mode, the selection and the system-apps switch through the settings
 * repository. A NativeVpnService created afterwards reads these when it establishes a TUN. Writes
 * finish asynchronously, so tests poll the store with DeviceHost.runUntil.
 */
package app.apps

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.di.ApplicationComponent
import app.di.viewModelProviders
import app.settings.model.SplitTunnelConfig
import app.settings.model.SplitTunnelMode
import app.settings.model.TunnelConfig
import com.valdero.ValdeRoApp
import com.valdero.vpn.service.NativeVpnService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider
import stubs.vpn.VirtualTun

/** Split tunnel: the apps screen's view model stores mode and selection; the next TUN applies them. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    /**
     * These getters read again on each use, so every test sees the application Robolectric created
     * for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent
    private val settings get() = graph.groupRepositoryProvider.get()
    private lateinit var vm: AppViewModel

    /**
     * The stored settings, or null where the read met a write: on the JVM, DataStore replaces its
     * file by unlink and rename, so a read between the two fails and the next poll reads again.
     */
    private fun stored() = runCatching { runBlocking { settings.groups.first() } }.getOrNull()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        // Clears the stored groups so that a previous test's mode or selection does not carry
        // over.
        runBlocking { settings.updateGroups { it.clear() } }
        install("org.alpha", "Alpha", system = false)
        install("org.beta", "Beta", system = false)
        install("org.gamma", "Gamma", system = false)
        install("android.sysui", "System UI", system = true)
        // Takes the view model from the graph's provider map, the same path Hilt uses.
        vm = viewModelProviders(graph).getValue(AppViewModel::class.java).get() as AppViewModel
        // Waits until all four installed apps are listed and loading has ended, for at most 10
        // seconds.
        assertTrue(DeviceHost.runUntil(10_000) { vm.state.value.apps.size >= 4 && !vm.state.value.loading })
    }

    private fun install(pkg: String, label: String, system: Boolean) {
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                // With only FLAG_SYSTEM set, this app counts as a system app and stays hidden
                // until the switch is turned on.
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    /** Chooses [mode] with Alpha and Beta, applies, waits for the store; then establishes a TUN as the service does. */
    private fun applyAndEstablish(mode: SplitTunnelMode): VirtualTun.Config {
        vm.setMode(mode)
        vm.toggleApp("org.alpha")
        vm.toggleApp("org.beta")
        // changed must be true here: the edits differ from what is stored.
        assertTrue(vm.state.value.changed)
        vm.applyLater()
        val want = SplitTunnelConfig(mode, setOf("org.alpha", "org.beta"))
        // Compares the whole stored config. A null from stored() during a file rename simply polls
        // again.
        assertTrue(DeviceHost.runUntil(5_000) { stored()?.splitTunnel == want })
        // The extra 200 ms lets the view model see the stored value and clear changed.
        DeviceHost.run(200)
        assertTrue(!vm.state.value.changed)

        // A null prepare result means consent counts as granted, so establishing is not refused.
        ShadowVpnService.setPrepareResult(null)
        val service = Robolectric.buildService(NativeVpnService::class.java).create().get()
        val cfg = TunnelConfig("10.10.0.2", "255.255.255.0", 24, listOf("10.10.0.1"), emptyList(),
            emptyList(), emptyList(), true, 1400, 30, 20, true, false)
        assertNotNull(service.establishTun(cfg))
        // VirtualTun holds the config of the TUN established last.
        return VirtualTun.current().config
    }

    @Test
    fun onlySelectedStoresTheTwoAppsAndTheNextTunAllowsExactlyThem() {
        val config = applyAndEstablish(SplitTunnelMode.ONLY_SELECTED)
        assertEquals(setOf("org.alpha", "org.beta"), config.allowedApplications.toSet())
        // A size of 2 also shows there are no duplicates and that the app's own package is not
        // added in this mode.
        assertEquals(2, config.allowedApplications.size)
        assertTrue(config.disallowedApplications.isEmpty())
    }

    @Test
    fun allExceptSelectedDisallowsThemAndTheAppItself() {
        val config = applyAndEstablish(SplitTunnelMode.ALL_EXCEPT_SELECTED)
        // The app's own package is disallowed in addition to the selection, as AppInventory's note
        // says the tunnel handles it on its own.
        assertEquals(setOf(app.packageName, "org.alpha", "org.beta"), config.disallowedApplications.toSet())
        assertTrue(config.allowedApplications.isEmpty())
    }

    @Test
    fun theSystemAppsSwitchChangesTheListAndIsStored() {
        fun visible() = vm.state.value.visibleApps.map { it.packageName }
        // Sorted by label, case-insensitively: Alpha, Beta, Gamma. System UI is hidden because it
        // is a system app.
        assertEquals(listOf("org.alpha", "org.beta", "org.gamma"), visible())
        vm.setShowSystemApps(true)
        assertTrue(DeviceHost.runUntil(5_000) { stored()?.showSystemApps == true })
        // System UI sorts after Gamma by label, so it appears last.
        assertEquals(listOf("org.alpha", "org.beta", "org.gamma", "android.sysui"), visible())
        vm.setShowSystemApps(false)
        assertTrue(DeviceHost.runUntil(5_000) { stored()?.showSystemApps == false })
        assertEquals(listOf("org.alpha", "org.beta", "org.gamma"), visible())
    }
}
