/*
 * Checks three things that ask NativeVpnService to connect or disconnect: TrustedWifiGuardService
 * reacting to the joined Wi-Fi, BootCompletedReceiver on boot, and RknVpnTileService on a tap. The
 * manager's state is set directly with setState and Wi-Fi is faked through Robolectric shadows, so
 * no tunnel is built. tunnelRequests reads the service intents the app queued. Each call drains
 * that queue, so each assertion sees only requests made after the previous one.
 */
package com.valdero.vpn.trustedwifi

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import app.di.ApplicationComponent
import app.settings.AddTrustedSsid
import app.settings.SetAutoStartOnBoot
import app.settings.SettingKeys
import app.settings.model.SplitTunnelMode
import com.valdero.ValdeRoApp
import com.valdero.vpn.api.VpnConnectionState
import com.valdero.vpn.service.BootCompletedReceiver
import com.valdero.vpn.service.NativeVpnService
import com.valdero.widget.RknVpnTileService
import java.time.Instant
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
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.shadows.ShadowWifiInfo
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider

/** The trusted Wi-Fi guard, start on boot and the quick-settings tile drive the tunnel. */
@RunWith(RobolectricTestRunner::class)
class TrustedWifiGuardServiceTest {
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent
    private val settings get() = graph.groupRepositoryProvider.get()
    private val manager get() = graph.vpnManagerProvider.get()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        // Every test begins from default settings unless it sets them itself.
        runBlocking { settings.updateGroups { it.clear() } }
        // A null prepare result means VPN consent is already given.
        ShadowVpnService.setPrepareResult(null)
    }

    private fun saveCredentials() = runBlocking {
        graph.credentialStoreProvider.get().saveCredentials("alice", "secret1".toCharArray())
    }

    private fun joinWifi(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        // The guard reads the SSID from WifiManager's connection info, so this is what it sees as
        // the current network.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /** The tunnel actions (CONNECT/DISCONNECT) the app asked of NativeVpnService within [millis]; services are not run. */
    private fun tunnelRequests(millis: Long, until: (List<String>) -> Boolean = { false }): List<String> {
        val out = mutableListOf<String>()
        val end = System.currentTimeMillis() + millis
        do {
            // Idling the main looper runs posted work, so any startService call reaches the queue
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                // Only intents for NativeVpnService count, cut to the part after the last dot, so
                // an action ending in .CONNECT gives CONNECT.
                if (intent.component?.className == NativeVpnService::class.java.name) out += intent.action!!.substringAfterLast('.')
            }
            // With the default until, the loop runs for the full time, which is how tests check
            // that nothing was asked.
            if (until(out)) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return out
    }

    private fun connected() = VpnConnectionState.Connected(Instant.now(), "127.0.0.1", "10.0.0.2",
        SplitTunnelMode.ALL_THROUGH_VPN, 0, null, null)

    @Test
    fun guardStopsTheTunnelOnATrustedSsidAndStartsItOnAnUntrustedOne() {
        saveCredentials()
        runBlocking {
            settings.updateGroups { it[SettingKeys.trustedWifiEnabled] = true }
            settings.updateGroups(AddTrustedSsid("Home", null))
        }
        joinWifi("Home")
        manager.setState(connected())
        // startId 1 is the first start; the guard sees a trusted SSID while Connected and asks for
        // a disconnect.
        Robolectric.buildService(TrustedWifiGuardService::class.java).create().startCommand(0, 1)
        assertEquals(listOf("DISCONNECT"), tunnelRequests(3_000) { it.isNotEmpty() })

        // Connecting on a trusted network is stopped too.
        manager.setState(VpnConnectionState.Connecting)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(7)
        val wifiCaps = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifiCaps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The system tells the guard's callback about the Wi-Fi network (its SSID is read from WifiManager).
        fun wifiChanged() = shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, wifiCaps) }
        wifiChanged()
        assertEquals(listOf("DISCONNECT"), tunnelRequests(3_000) { it.isNotEmpty() })

        // The phone moves to a café network while the tunnel is down: the guard starts it.
        manager.setState(VpnConnectionState.Disconnected)
        joinWifi("Cafe")
        wifiChanged()
        assertEquals(listOf("CONNECT"), tunnelRequests(3_000) { it.isNotEmpty() })
    }

    @Test
    fun guardDoesNotStartTheTunnelWithoutCredentialsAndStopsWhenTheOptionIsOff() {
        runBlocking { settings.updateGroups { it[SettingKeys.trustedWifiEnabled] = true } }
        joinWifi("Cafe")
        val guard = Robolectric.buildService(TrustedWifiGuardService::class.java).create().startCommand(0, 1)
        // Without saved credentials the guard asks for nothing, even on an untrusted network.
        assertEquals(emptyList<String>(), tunnelRequests(1_500))

        runBlocking { settings.updateGroups { it[SettingKeys.trustedWifiEnabled] = false } }
        // A second start command makes the guard read the setting again; with the option off, the
        // service stops itself.
        guard.startCommand(0, 2)
        assertTrue(DeviceHost.runUntil(3_000) { shadowOf(guard.get()).isStoppedBySelf })
    }

    private fun boot() = app.sendBroadcast(
        Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(ComponentName(app, BootCompletedReceiver::class.java)),
    )

    @Test
    fun bootStartsTheTunnelOnlyWithAutoStartOnAndCredentialsSaved() {
        boot() // auto-start on by default, no credentials
        assertEquals(emptyList<String>(), tunnelRequests(1_500))

        saveCredentials()
        // Credentials alone are not enough: with auto-start off there is still no request.
        runBlocking { settings.updateGroups(SetAutoStartOnBoot(false, null)) }
        boot()
        assertEquals(emptyList<String>(), tunnelRequests(1_500))

        runBlocking { settings.updateGroups(SetAutoStartOnBoot(true, null)) }
        boot()
        // Only with both set does boot ask for CONNECT.
        assertEquals(listOf("CONNECT"), tunnelRequests(3_000) { it.isNotEmpty() })
    }

    @Test
    fun tileClickConnectsWhenDisconnectedAndDisconnectsWhenConnected() {
        val tile = Robolectric.buildService(RknVpnTileService::class.java).create().get()
        // The tile connects from the manager's initial state, which is not Connected here.
        tile.onClick()
        assertEquals(listOf("CONNECT"), tunnelRequests(1_000) { it.isNotEmpty() })

        // After Connected is set, the same tap asks for a disconnect.
        manager.setState(connected())
        tile.onClick()
        assertEquals(listOf("DISCONNECT"), tunnelRequests(1_000) { it.isNotEmpty() })
    }
}
